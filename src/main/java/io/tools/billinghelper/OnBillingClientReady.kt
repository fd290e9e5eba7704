package io.tools.billinghelper

/**
 * Called when the billing client is ready for use.
 */
internal fun onBillingClientReady(manager: BillingManager) {
    // Log that the client is ready
    manager.logBilling("Billing client is ready")
    // Notify the listener that the client is operational
    // The listener is read at call time; if it is null, nobody is notified.
    BillingManager.billingClientListener?.onClientReady()
}
