/*
 * Mutable holder of email, password, two nullable acceptance flags, a publicity flag defaulting to
 * false, and an optional Program.
 */
package com.raltedor.microcanales.ui.activities.login

import com.raltedor.microcanales.business.Program

data class LoginActMdl(
    var email: String = "",
    var password: String = "",
    var privacyPolicyAccepted: Boolean? = null,
    var termsAccepted: Boolean? = null,
    var allowPublicity: Boolean? = false,
    var program: Program? = null
)
