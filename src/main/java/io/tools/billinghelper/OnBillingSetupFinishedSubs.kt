package io.tools.billinghelper

import kotlinx.coroutines.CompletableDeferred

/**
 * Runs when the billing client setup finishes.
 *
 * Triggers fetching subscription product details if subscription keys were provided.
 *
 * @param manager The billing manager instance
 * @param subsDeferred The completion signal for subscription fetching
 */
internal fun onBillingSetupFinishedSubs(manager: BillingManager, subsDeferred: CompletableDeferred<Unit>) {
    // Fetch subscription products if keys were provided
    if (BillingManager.subKeys.isNotEmpty()) {
        // The deferred is handed to the fetch here; with no subscription keys, it completes right
        // away so anything awaiting it doesn't block.
        manager.fetchAvailableAllSubsProducts(BillingManager.subKeys, subsDeferred)
    } else {
        // No subscriptions to fetch, mark complete
        subsDeferred.complete(Unit)
    }
}
