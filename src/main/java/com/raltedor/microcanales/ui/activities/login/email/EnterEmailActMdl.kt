/*
 * Holds the typed email; Gson serializes it into the launch Intent.
 */
package com.raltedor.microcanales.ui.activities.login.email

data class EnterEmailActMdl(var email: String = "")
