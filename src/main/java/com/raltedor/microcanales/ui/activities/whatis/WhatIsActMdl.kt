/*
 * Holds the one optional payload that WhatIsAct receives as JSON.
 */
package com.raltedor.microcanales.ui.activities.whatis

data class WhatIsActMdl(
	val item: Any? = null
)
