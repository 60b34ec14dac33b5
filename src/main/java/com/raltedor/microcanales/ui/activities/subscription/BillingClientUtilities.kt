/*
 * Builds Play Billing product queries from the stored SKU list, with every product typed as a
 * subscription. Each function returns the builder unbuilt, so the caller finishes it.
 */
package com.raltedor.microcanales.ui.activities.subscription

import com.raltedor.microcanales.general.SharedPrefMngr
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryProductDetailsParams

object BillingClientUtilities {
    /**
     * One product per skuList entry, kept in list order.
     */
    fun getProductDetailParams(): QueryProductDetailsParams.Builder{
        return QueryProductDetailsParams.newBuilder()
            .setProductList(
                SharedPrefMngr.skuList.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                })
    }
    /**
     * With skuList [a, b, c] and selectedIndex 1, only b is queried. An index out of range gives
     * an empty product list.
     */
    fun getProductDetailParams(selectedIndex: Int): QueryProductDetailsParams.Builder{
        return QueryProductDetailsParams.newBuilder()
            .setProductList(
                SharedPrefMngr.skuList.filterIndexed { index, s -> index == selectedIndex }.map {
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(it)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                })

    }
}
