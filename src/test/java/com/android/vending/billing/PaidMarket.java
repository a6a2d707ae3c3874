package com.android.vending.billing;

/** Test code's switch of the billing stand-in: while on, its purchases are paid. */
public final class PaidMarket {
	public static void set(boolean paid) {
		MarketBillingService.sPaid = paid;
	}
}
