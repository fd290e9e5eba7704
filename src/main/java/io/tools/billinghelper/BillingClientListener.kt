/*
 * Callbacks for billing connection state and purchase updates.
 */
package io.tools.billinghelper

interface BillingClientListener {
    fun onClientReady()
    /**
     * Has an empty default, so overriding it is optional.
     */
    fun onClientAllReadyConnected() {}
    fun onClientInitError()
    fun onPurchasesUpdated()
}
