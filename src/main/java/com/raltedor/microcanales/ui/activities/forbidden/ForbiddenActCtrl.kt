/*
 * Controller for the forbidden screen, holding its view and model.
 */
package com.raltedor.microcanales.ui.activities.forbidden

import com.raltedor.microcanales.ui.activities.BaseActCtrl

class ForbiddenActCtrl(val view: ForbiddenAct, val model: ForbiddenActMdl) : BaseActCtrl(view, model) {

}
