/*
 * Input for the code screen: the email being verified, plus a valid flag that starts as false.
 */
package com.raltedor.microcanales.ui.activities.login.code

data class EnterCodeActMdl(var email: String) {
    var valid: Boolean = false
}
