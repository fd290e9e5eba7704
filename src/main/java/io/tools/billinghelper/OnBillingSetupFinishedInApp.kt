package io.tools.billinghelper

import kotlinx.coroutines.CompletableDeferred

/**
 * Runs when the billing client setup finishes.
 *
 * Triggers fetching of in-app purchase product details if keys were provided.
 *
 * @param manager The billing manager instance
 * @param inAppDeferred The completion signal for in-app purchase fetching
 */
internal fun onBillingSetupFinishedInApp(manager: BillingManager, inAppDeferred: CompletableDeferred<Unit>) {
    // Fetch in-app products if keys were provided
    if (BillingManager.inAppKeys.isNotEmpty()) {
        // The deferred is handed to the fetch here; with no in-app keys, it completes right away
        // so anything awaiting it doesn't block.
        manager.fetchAvailableAllInAppProducts(BillingManager.inAppKeys, inAppDeferred)
    } else {
        // No in-app products to fetch, mark complete
        inAppDeferred.complete(Unit)
    }
}
