package io.tools.billinghelper

/**
 * Handles billing service disconnection events.
 *
 * Notifies the listener of a client initialization error.
 */
internal fun onBillingServiceDisconnected() {
    // Notify listener of disconnection
    // With no listener registered, a disconnection is not reported anywhere.
    BillingManager.billingClientListener?.onClientInitError()
}
