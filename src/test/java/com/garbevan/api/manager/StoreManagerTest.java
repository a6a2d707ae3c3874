package com.garbevan.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.android.vending.billing.PaidMarket;
import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A purchase through the Market billing stand-in, registered with the server when paid. */
@RunWith(RobolectricTestRunner.class)
public class StoreManagerTest {
	/** The stand-in's merchandise: 10 of item 1, the coin. */
	static final String COINS_10 = "coins_10";
	static final int COIN = 1;

	/**
	 * Start ids keep rising across purchases within the test run, as the system's would.
	 */
	static int sStartId;

	static class Result implements Garbevan.PurchaseProductListener {
		boolean paid;
		GarbevanError error;
		public void onSuccess() { paid = true; }
		public void onFailure(GarbevanError e) { error = e; }
	}

	/** Buys as the dashboard does; the test plays the system, which starts the service asked for. */
	static Result purchase(GarbevanController c) throws Exception {
		final Result r = new Result();
		c.purchaseProductWithProductIdentifier(COINS_10, r);
		StandIn.await(() -> {
			Intent i;
			// Drains every started service on each poll; only requests for StoreManagerService are
			// run, and the rest are dropped.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(StoreManagerService.class.getName())) {
					Robolectric.buildService(StoreManagerService.class, i).create().startCommand(0, ++sStartId);
				}
			}
			return r.paid || r.error != null;
		});
		return r;
	}

	@Test
	public void aPurchaseEndsNotPaidUnlessTestCodePays() throws Exception {
		GarbevanController c = StandIn.login("store");
		// Still a guest here: the failure carries login_error as its subcode.
		assertEquals("login_error", purchase(c).error.subcode);

		StandIn.register(c, "store");
		assertEquals("not_purchased", purchase(c).error.code);
		assertEquals(0, c.quantityOfItem(COIN));

		PaidMarket.set(true);
		assertTrue(purchase(c).paid);
		// Ten coins, the merchandise's quantity, once the purchase is paid.
		assertEquals(10, c.quantityOfItem(COIN));
	}
}
