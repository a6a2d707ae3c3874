package com.garbevan.api.db;

import static org.junit.Assert.assertEquals;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.ItemOwnership;
import com.garbevan.StandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Items changed through ItemHistory's queue and directly, and synced with the server. */
@RunWith(RobolectricTestRunner.class)
public class ItemHistoryTest {
	/** The stand-in's items: 1 is the coin (no limit), 2 a bullet (at most 99). */
	static final int COIN = 1;
	static final int BULLET = 2;

	static class Result implements Garbevan.AcquireItemListener, Garbevan.ConsumeItemListener,
			Garbevan.GetQuantityOfItemListener, ItemHistory.syncServerListener {
		Object ok;
		Object error;
		public void onSuccess(List ownerships) { ok = ownerships.get(0); }
		public void onSuccess(ItemOwnership ownership) { ok = ownership; }
		public void onSuccess() { ok = "synced"; }
		public void onFailure(GarbevanError e) { error = e; }
		public void onException(Exception e) { error = e; }

		/** The quantity the server answered with. */
		long await() throws Exception {
			StandIn.await(() -> ok != null || error != null);
			return ((ItemOwnership) ok).getQuantity();
		}
	}

	@Test
	public void changesAreQueuedSentInBatchesAndSynced() throws Exception {
		GarbevanController c = StandIn.register(StandIn.login("items"), "items");
		Result first = new Result(), merged = new Result(), last = new Result();
		assertEquals(3, c.acquireItem(BULLET, 3, (Garbevan.AcquireItemListener) first));
		// While the first change is on its way, the next two wait and then go as one batch (+2).
		assertEquals(7, c.acquireItem(BULLET, 4, (Garbevan.AcquireItemListener) merged));
		assertEquals(5, c.consumeItem(BULLET, 2, (Garbevan.ConsumeItemListener) last));
		assertEquals(3, first.await());
		assertEquals(5, last.await());
		assertEquals(5, c.quantityOfItem(BULLET));

		// Direct changes reach the server only; the ownership sync brings them home.
		Result acquired = new Result(), consumed = new Result(), read = new Result(), sync = new Result();
		c.acquireItemDirectly(BULLET, 10, acquired);
		assertEquals(15, acquired.await());
		c.consumeItemDirectly(BULLET, 1, consumed);
		assertEquals(14, consumed.await());
		c.getQuantityOfItemDirectly(BULLET, read);
		assertEquals(14, read.await());
		assertEquals(5, c.quantityOfItem(BULLET));
		ItemHistory.getInstance().startSynchronizationWithServer(sync);
		StandIn.await(() -> sync.ok != null);
		assertEquals(14, c.quantityOfItem(BULLET));

		// Two items, acquire and consume mixed: the second round sends a consume and an acquire
		// at once, and each change reaches the server once.
		Result coinUp = new Result(), bulletUp = new Result(), coinDown = new Result(), bulletDown = new Result();
		assertEquals(25, c.acquireItem(COIN, 25, (Garbevan.AcquireItemListener) coinUp));
		assertEquals(54, c.acquireItem(BULLET, 40, (Garbevan.AcquireItemListener) bulletUp));
		assertEquals(18, c.consumeItem(COIN, 7, (Garbevan.ConsumeItemListener) coinDown));
		assertEquals(39, c.consumeItem(BULLET, 15, (Garbevan.ConsumeItemListener) bulletDown));
		assertEquals(18, coinDown.await());
		assertEquals(39, bulletDown.await());
		StandIn.await(() -> !ItemHistory.getInstance().mSynchronizingWithServer);
		Result coin = new Result(), bullet = new Result();
		c.getQuantityOfItemDirectly(COIN, coin);
		c.getQuantityOfItemDirectly(BULLET, bullet);
		assertEquals(18, coin.await());
		assertEquals(39, bullet.await());
		assertEquals(18, c.quantityOfItem(COIN));
	}
}
