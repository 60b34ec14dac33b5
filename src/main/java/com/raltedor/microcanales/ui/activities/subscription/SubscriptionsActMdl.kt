/*
 * Immutable holder of an optional item and product id, both null by default.
 */
package com.raltedor.microcanales.ui.activities.subscription

data class SubscriptionsActMdl(
    val item: Any?=null,
    val productId: String?=null
)
