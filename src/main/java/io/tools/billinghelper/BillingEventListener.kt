/*
 * Callbacks delivering purchase results, acknowledgement and consumption outcomes, and billing
 * failures as an ErrorType.
 */
package io.tools.billinghelper

import com.android.billingclient.api.Purchase
import io.tools.billinghelper.model.ErrorType

interface BillingEventListener {
    fun onProductsPurchased(purchases: List<Purchase>)
    fun onPurchaseAcknowledged(purchase: Purchase)
    fun onPurchaseConsumed(purchase: Purchase)
    fun onBillingError(error: ErrorType)
}
