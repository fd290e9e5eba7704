package io.tools.billinghelper

import com.android.billingclient.api.Purchase

/**
 * Provider for an empty list of purchased in-app products.
 */
internal object EmptyPurchasedInAppProductList : () -> List<Purchase> {
    /**
     * Each call builds a new mutable list, so callers never share one.
     */
    override fun invoke(): List<Purchase> {
        return mutableListOf()
    }

}
