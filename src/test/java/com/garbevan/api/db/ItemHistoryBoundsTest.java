package com.garbevan.api.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.StandIn;
import com.garbevan.api.db.ItemHistoryTest.Result;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** ItemHistory's rules: the local quantity's bounds, and a change the server refuses; LocalDB's SQL files. */
@RunWith(RobolectricTestRunner.class)
public class ItemHistoryBoundsTest {
	static final int COIN = ItemHistoryTest.COIN;
	static final int BULLET = ItemHistoryTest.BULLET;

	@Test
	public void quantitiesStayInBoundsAndARefusedChangeStaysUnsent() throws Exception {
		GarbevanController c = StandIn.register(StandIn.login("bounds"), "bounds");
		Result over = new Result(), under = new Result(), refused = new Result(), sync = new Result();
		// Past the item's max only the difference is sent; below zero nothing is.
		assertEquals(99, c.acquireItem(BULLET, 150, (Garbevan.AcquireItemListener) over));
		assertEquals(99, over.await());
		assertEquals(0, c.consumeItem(COIN, 5, (Garbevan.ConsumeItemListener) under));
		assertEquals(0, c.quantityOfItem(COIN));

		// The server has fewer than the phone thinks: it refuses, the listener hears it, and the
		// change stays unsent through a sync instead of being overwritten.
		Result direct = new Result();
		c.consumeItemDirectly(BULLET, 90, direct);
		assertEquals(9, direct.await());
		assertEquals(79, c.consumeItem(BULLET, 20, (Garbevan.ConsumeItemListener) refused));
		StandIn.await(() -> refused.error != null);
		assertEquals("insufficient_quantity", ((GarbevanError) refused.error).code);
		ItemHistory.getInstance().startSynchronizationWithServer(sync);
		StandIn.await(() -> sync.ok != null);
		assertEquals(79, c.quantityOfItem(BULLET));
	}

	/** A SQL file of several statements runs each of them. */
	@Test
	public void sqlFileRunsEachStatement() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LocalDB.initLocalDB(app, 1);
		try (FileOutputStream out = app.openFileOutput("two.sql", 0)) {
			out.write("create table first (a integer);\ncreate table second (b integer);\n".getBytes());
		}
		assertTrue(LocalDB.getInstance().processSQLFile("two.sql"));
		assertEquals(2, DatabaseUtils.longForQuery(LocalDB.getInstance().getReadableDatabase(),
				"select count(*) from sqlite_master where name in ('first', 'second')", null));
	}
}
