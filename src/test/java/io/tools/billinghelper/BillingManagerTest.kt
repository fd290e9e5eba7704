/*
 * Runs BillingManager under Robolectric against the stub store. The test class is both listeners
 * and logs each callback as a word in events, so each test asserts the callback order as one
 * space-joined string. Before each test, the store is disconnected, its owned purchases cleared,
 * and the keys and listeners reset.
 */
package io.tools.billinghelper

import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode.ERROR
import com.android.billingclient.api.BillingClient.BillingResponseCode.OK
import io.tools.billinghelper.model.ErrorType
import org.junit.*
import org.junit.Assert.assertEquals
import org.junit.runner.RunWith
import org.robolectric.*

@RunWith(RobolectricTestRunner::class)
class BillingManagerTest : BillingClientListener, BillingEventListener {
    // JUnit makes a new instance for each test, so this log starts empty each time.
    private val events = mutableListOf<String>()
    override fun onClientReady() { events += "ready" }
    override fun onClientAllReadyConnected() { events += "already" }
    override fun onClientInitError() { events += "initError" }
    override fun onPurchasesUpdated() { events += "updated" }
    override fun onProductsPurchased(purchases: List<Purchase>) { events += "purchased" }
    override fun onPurchaseAcknowledged(purchase: Purchase) { events += "ack" }
    override fun onPurchaseConsumed(purchase: Purchase) { events += "consumed" }
    override fun onBillingError(error: ErrorType) { events += error.name }

    @Before
    fun reset() {
        // Fires the last connection's disconnect callback, which clears the shared client so each
        // test starts unconnected.
        BillingClient.disconnect()
        BillingClient.purchases.clear()
        BillingManager.subKeys = listOf("sub")
        BillingManager.inAppKeys = listOf("gem", "coin")
        BillingManager.consumeAbleKeys = listOf("coin")
        BillingManager.billingClientListener = this
        BillingManager.billingEventListener = this
    }

    private fun connect(setupCode: Int = OK): String {
        // Set before initialize, because the stub reports setup synchronously with this code.
        BillingClient.setupResponseCode = setupCode
        BillingManager(RuntimeEnvironment.getApplication()).initialize()
        return events.joinToString(" ")
    }

    @Test
    fun reconnectsAfterFailedSetupOrDisconnection() {
        connect(ERROR)
        connect()
        connect()
        BillingClient.disconnect()
        // Trace: the failed setup gives initError, a fresh connect gives ready, a second connect
        // gives already, the disconnect gives initError, and reconnecting gives ready.
        assertEquals("initError ready already initError ready", connect())
    }

    @Test
    fun loadsProductsAndRestoresOwnedPurchases() {
        BillingClient.products += listOf(ProductDetails("sub"), ProductDetails("gem"))
        val sub = Purchase(listOf("sub"), "t1", productType = "subs")
        BillingClient.purchases += listOf(sub, Purchase(listOf("coin"), "t2"), Purchase(listOf("gem"), "t3", 2))
        // gem t3 is not PURCHASED and is filtered out before handling. sub is recorded then
        // acknowledged, coin is consumed, and ready comes last.
        assertEquals("updated ack consumed ready", connect())
        assertEquals(listOf("sub", "gem"), BillingManager.allProducts.map { it.productId })
        assertEquals(sub, BillingManager.purchasedSubsProductList.last())
    }

    @Test
    fun handsOnPurchaseUpdatesAndReportsFailures() {
        connect()
        BillingClient.purchases += Purchase(listOf("gem"), "t4", isAcknowledged = true)
        val unowned = listOf(Purchase(listOf("gem"), "x", 2), Purchase(listOf("gem"), "y"), Purchase(listOf("coin"), "z"))
        // Only t4 is in the store. t4 is recorded but not acknowledged again, and x is not
        // PURCHASED. y is recorded but fails to acknowledge, and z fails to consume.
        BillingClient.deliverPurchasesUpdate(OK, BillingClient.purchases + unowned)
        BillingClient.deliverPurchasesUpdate(ERROR, null)
        val errors = "PURCHASE_PENDING updated ACKNOWLEDGE_ERROR CONSUME_ERROR PURCHASE_UPDATE_ERROR"
        assertEquals("ready purchased updated $errors", events.joinToString(" "))
    }
}
