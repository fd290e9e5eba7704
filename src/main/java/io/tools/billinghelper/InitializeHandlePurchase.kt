package io.tools.billinghelper

import com.android.billingclient.api.Purchase

/**
 * Bridge function to call handlePurchase from the initialize() method.
 *
 * @param manager The billing manager instance
 * @param purchase A single purchase to process
 */
internal fun initializeHandlePurchase(manager: BillingManager, purchase: Purchase) {
    // Process the purchase through the manager
    manager.handlePurchase(purchase)
}
