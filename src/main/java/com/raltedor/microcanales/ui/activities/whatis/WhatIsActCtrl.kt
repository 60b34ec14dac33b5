/*
 * Passes the activity and its model unchanged to BaseActCtrl, adding nothing.
 */
package com.raltedor.microcanales.ui.activities.whatis

import com.raltedor.microcanales.ui.activities.BaseActCtrl

class WhatIsActCtrl(
	val view: WhatIsAct,
	val model: WhatIsActMdl
):BaseActCtrl(view, model)
