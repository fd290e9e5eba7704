package io.tools.billinghelper

import com.android.billingclient.api.Purchase
import kotlinx.coroutines.CompletableDeferred

/**
 * Processes a completed purchase query and completes the associated deferred.
 *
 * Handles each purchase in the result and signals completion.
 *
 * @param activePurchases The list of active purchases
 * @param purchasesDeferred The completion signal for purchase fetching
 * @param manager The billing manager instance
 * @param productType Product type string for logging
 */
internal fun handleBillingResult(
    activePurchases: List<Purchase>,
    purchasesDeferred: CompletableDeferred<Unit>,
    manager: BillingManager,
    productType: String,
) {
    // Process each active purchase
    for (purchase in activePurchases) {
        // Only the first product ID is logged, but handlePurchase still gets the whole purchase.
        manager.logBilling("$productType purchase: ${purchase.products.first()}")
        // The deferred completes only after every purchase has been handed over; an empty list
        // completes it at once.
        manager.handlePurchase(purchase)
    }
    // Signal completion
    purchasesDeferred.complete(Unit)
}
