/*
 * Holds the profile screen's state, which is only an email that defaults to empty.
 */
package com.raltedor.microcanales.ui.activities.profile

data class ActivityProfileMdl(
        var email: String = ""
)
