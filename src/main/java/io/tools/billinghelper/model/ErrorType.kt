package io.tools.billinghelper.model

/** A failure that BillingManager reports. */
enum class ErrorType { PURCHASE_PENDING, ACKNOWLEDGE_ERROR, CONSUME_ERROR, PURCHASE_UPDATE_ERROR }
