package io.tools.billinghelper

/**
 * Provides an empty consumable keys list.
 */
internal object EmptyConsumeAbleKeys : () -> List<String> {
    /** Returns an empty mutable list. */
    override fun invoke(): List<String> = mutableListOf()
}
