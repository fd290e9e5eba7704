// Stand-in for Google Play Billing (an app brings the real library): an empty, unpaid store that a test fills.
// Builders are what they build; one params class serves every call.
package com.android.billingclient.api

import android.content.Context

class BillingResult(val responseCode: Int)

class ProductDetails(val productId: String)

class Purchase(
    val products: List<String>, val purchaseToken: String, val purchaseState: Int = PurchaseState.PURCHASED,
    var isAcknowledged: Boolean = false, internal val productType: String = BillingClient.ProductType.INAPP,
) {
    object PurchaseState { const val PURCHASED = 1 }
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

class QueryProductDetailsParams {
    var id = ""
    var type = ""
    var list = listOf<QueryProductDetailsParams>()
    fun setProductId(productId: String) = apply { id = productId }
    fun setPurchaseToken(purchaseToken: String) = apply { id = purchaseToken }
    fun setProductType(productType: String) = apply { type = productType }
    fun setProductList(productList: List<QueryProductDetailsParams>) = apply { list = productList }
    fun build() = this
    object Product { fun newBuilder() = QueryProductDetailsParams() }
    companion object { fun newBuilder() = QueryProductDetailsParams() }
}
typealias QueryPurchasesParams = QueryProductDetailsParams
typealias AcknowledgePurchaseParams = QueryProductDetailsParams
typealias ConsumeParams = QueryProductDetailsParams

class BillingClient {
    object BillingResponseCode { const val OK = 0; const val ERROR = 6; const val ITEM_NOT_OWNED = 8 }
    object ProductType { const val INAPP = "inapp"; const val SUBS = "subs" }

    fun setListener(listener: (BillingResult, List<Purchase>?) -> Unit) = apply { purchasesListener = listener }
    fun enablePendingPurchases() = this
    fun build() = this

    fun startConnection(listener: BillingClientStateListener) {
        stateListener = listener
        // Setup is reported synchronously with setupResponseCode before startConnection returns,
        // whereas Play Billing reports it later through the listener.
        listener.onBillingSetupFinished(BillingResult(setupResponseCode))
    }

    /**
     * Queries here call their listener before returning, whereas Play Billing answers
     * asynchronously.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: (BillingResult, List<ProductDetails>) -> Unit) =
        listener(result(true), products.filter { p -> params.list.any { it.id == p.productId } })

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: (BillingResult, List<Purchase>) -> Unit) =
        listener(result(true), purchases.filter { it.productType == params.type })

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: (BillingResult) -> Unit) =
        listener(result(purchases.find { it.purchaseToken == params.id }?.apply { isAcknowledged = true } != null))

    fun consumeAsync(params: ConsumeParams, listener: (BillingResult, String) -> Unit) =
        listener(result(purchases.removeAll { it.purchaseToken == params.id }), params.id)

    /** The store's state, and what only a test calls. */
    companion object {
        val products = mutableListOf<ProductDetails>()
        val purchases = mutableListOf<Purchase>()
        var setupResponseCode = BillingResponseCode.OK
        private var purchasesListener: ((BillingResult, List<Purchase>?) -> Unit)? = null
        private var stateListener: BillingClientStateListener? = null

        fun newBuilder(context: Context) = BillingClient()

        fun deliverPurchasesUpdate(responseCode: Int, purchases: List<Purchase>?) = purchasesListener?.invoke(BillingResult(responseCode), purchases)

        fun disconnect() = stateListener?.onBillingServiceDisconnected()

        private fun result(ok: Boolean) = BillingResult(if (ok) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)
    }
}
