/*
 * Holds the login mode and the email and password entered on screen.
 */
package com.raltedor.microcanales.ui.activities.login.password

data class EnterPasswordActMdl(val mode: Mode,
						  var email: String,
						  var password: String = ""
) {
	enum class Mode { LOGIN, REGISTER }
	var valid = false
}
