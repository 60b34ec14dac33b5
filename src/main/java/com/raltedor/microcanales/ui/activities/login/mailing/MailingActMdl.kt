/*
 * Optional payload handed to the mailing screen and carried as JSON.
 */
package com.raltedor.microcanales.ui.activities.login.mailing

data class MailingActMdl(
        val item: Any? = null

) : Any()
