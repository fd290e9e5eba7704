package io.tools.billinghelper

import com.android.billingclient.api.ProductDetails

/**
 * Provides an empty product list.
 */
internal object EmptyAllProducts : () -> List<ProductDetails> {
    /** Returns an empty product list. */
    override fun invoke(): List<ProductDetails> = mutableListOf()
}
