package io.tools.billinghelper

/**
 * Provides an empty in-app keys list.
 */
internal object EmptyInAppKeys : () -> List<String> {
    /** Returns an empty mutable list. */
    override fun invoke(): List<String> = mutableListOf()
}
