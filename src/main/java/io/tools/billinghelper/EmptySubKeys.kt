package io.tools.billinghelper

/**
 * Provides an empty subscription keys list.
 */
internal object EmptySubKeys : () -> List<String> {
    /** Returns an empty mutable list. */
    override fun invoke(): List<String> = mutableListOf()
}
