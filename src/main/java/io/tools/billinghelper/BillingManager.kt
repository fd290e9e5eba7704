/*
 * Connects once to Play Billing through one client kept in the companion object, which every
 * instance shares along with the keys, lists and listeners. After a successful setup, three loads
 * start: subscription products, in-app products and owned purchases. Each load gets its own
 * deferred, and onBillingClientReady runs on the main dispatcher once all three complete.
 * handlePurchase settles one purchase: consumable ones are consumed, and the rest are recorded as
 * subscription or in-app and acknowledged if needed. Results and ErrorType failures go to the two
 * listeners.
 */
package io.tools.billinghelper

import android.content.Context
import android.util.Log
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import com.android.billingclient.api.BillingClient.ProductType.INAPP
import com.android.billingclient.api.BillingClient.ProductType.SUBS
import io.tools.billinghelper.model.ErrorType.*
import kotlinx.coroutines.*

/** Joins the app to Play Billing. */
class BillingManager(private val context: Context) {

    companion object {
        /** Set by the app. */
        var billingClientListener: BillingClientListener? = null
        var billingEventListener: BillingEventListener? = null
        var subKeys = EmptySubKeys()
        var inAppKeys = EmptyInAppKeys()
        var consumeAbleKeys = EmptyConsumeAbleKeys()
        /** Read by the app. */
        var allProducts = EmptyAllProducts(); private set
        var purchasedSubsProductList = EmptyPurchasedSubsProductList(); private set
        var purchasedInAppProductList = EmptyPurchasedInAppProductList(); private set
        /**
         * Null means there is no usable connection. Both a failed setup and a disconnection reset
         * it, so the next initialize builds a new client.
         */
        private var billingClient: BillingClient? = null
    }

    /** Connects, then loads products and purchases. */
    fun initialize() {
        // The client is stored before the connection starts, so a second call while setup is still
        // pending also takes this branch and does not reconnect.
        if (billingClient != null) return billingClientListener?.onClientAllReadyConnected() ?: Unit
        // Only an OK result with a non-null list is handled. An OK with null, or any other code,
        // is reported as PURCHASE_UPDATE_ERROR.
        billingClient = BillingClient.newBuilder(context).setListener { result, purchases ->
            if (result.responseCode == OK && purchases != null) {
                billingEventListener?.onProductsPurchased(purchases)
                purchases.forEach { initializeHandlePurchase(this, it) }
            } else {
                logBilling("Update failed: ${result.responseCode}")
                billingEventListener?.onBillingError(PURCHASE_UPDATE_ERROR)
            }
        }.enablePendingPurchases().build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // A failed setup takes the disconnection path, clearing the client so initialize
                // can be called again.
                if (billingResult.responseCode != OK) return onBillingServiceDisconnected()
                // Each load must complete its deferred, even when its query fails, or the ready
                // step below never runs.
                val done = List(3) { CompletableDeferred<Unit>() }
                onBillingSetupFinishedSubs(this@BillingManager, done[0])
                onBillingSetupFinishedInApp(this@BillingManager, done[1])
                fetchActivePurchasesOnSetup(this@BillingManager, done[2])
                // On the main thread, with all three already complete, Main.immediate runs the
                // ready step before launch returns instead of queuing it.
                CoroutineScope(Dispatchers.Main.immediate).launch { done.awaitAll(); onBillingClientReady(this@BillingManager) }
            }

            override fun onBillingServiceDisconnected() {
                billingClient = null
                // Qualified with the package so it calls the top-level function of that name, not
                // this override again.
                io.tools.billinghelper.onBillingServiceDisconnected()
            }
        })
    }

    /** Loads the subscription products of [keys]. */
    internal fun fetchAvailableAllSubsProducts(keys: List<String>, deferred: CompletableDeferred<Unit>) = fetchAvailableAllInAppProducts(keys, deferred, SUBS)

    /** Loads the in-app (or [type]) products of [keys]. */
    internal fun fetchAvailableAllInAppProducts(keys: List<String>, deferred: CompletableDeferred<Unit>, type: String = INAPP) {
        val products = keys.map { QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(type).build() }
        // With no client, the query is skipped and the deferred stays incomplete.
        billingClient?.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build()) { result, details ->
            if (result.responseCode == OK) allProducts += details else logBilling("Loading $type failed: ${result.responseCode}")
            // Completed on success and failure alike, so one failed product type does not hold
            // back readiness.
            deferred.complete(Unit)
        }
    }

    /** Restores the owned purchases. */
    internal fun fetchActivePurchases(deferred: CompletableDeferred<Unit>) = listOf(SUBS, INAPP).forEach { type ->
        billingClient?.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(type).build()) { _, purchases ->
            handleBillingResult(purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }, deferred, this, type)
        }
    }

    /** Consumes, or records and acknowledges, a purchase. */
    internal fun handlePurchase(purchase: Purchase) {
        // Captured once so the consume and acknowledge callbacks report to the listener set when
        // this call began.
        val events = billingEventListener
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) {
            events?.onBillingError(PURCHASE_PENDING)
        } else if (purchase.products.any { it in consumeAbleKeys }) {
            billingClient?.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result, _ ->
                if (result.responseCode == OK) events?.onPurchaseConsumed(purchase) else events?.onBillingError(CONSUME_ERROR)
            }
        } else {
            // Any product in subKeys sends the purchase to the subscription list. Every other
            // purchase, including products in no key list, goes to the in-app list, appended each
            // time it is handled.
            if (purchase.products.any { it in subKeys }) purchasedSubsProductList += purchase else purchasedInAppProductList += purchase
            billingClientListener?.onPurchasesUpdated()
            // Already-acknowledged purchases are still recorded and announced, but send no
            // acknowledgement and raise no acknowledged event.
            if (purchase.isAcknowledged) return
            billingClient?.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()) { result ->
                if (result.responseCode == OK) events?.onPurchaseAcknowledged(purchase) else events?.onBillingError(ACKNOWLEDGE_ERROR)
            }
        }
    }

    /** Logs under one tag. */
    internal fun logBilling(message: String) = Log.d("BillingManager", message)
}
