package io.tools.billinghelper

import kotlinx.coroutines.CompletableDeferred

/**
 * Starts fetching active purchases once the billing client setup finishes.
 *
 * @param manager The billing manager instance
 * @param purchasesDeferred The completion signal for purchase fetching
 */
internal fun fetchActivePurchasesOnSetup(manager: BillingManager, purchasesDeferred: CompletableDeferred<Unit>) {
    // Begin fetching active purchases
    manager.fetchActivePurchases(purchasesDeferred)
}
