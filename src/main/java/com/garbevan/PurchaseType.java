package com.garbevan;

/**
 * Type of purchased items
 */
enum PurchaseType {
	Consumable,
	Subscription
}
