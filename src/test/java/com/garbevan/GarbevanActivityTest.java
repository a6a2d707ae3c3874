/*
 * Runs the title activity with the SDK against the local GarbevanServer from StandIn.start. It
 * covers a device login with data sync, a session deleted on the server, a refused key,
 * maintenance mode, and a start with no Config. SyncedTitle exposes its callbacks through static
 * volatile fields that freshStart resets, and until polls them while idling the main looper.
 * SessionUpkeepTest reuses until, startParams and SyncedTitle.
 */
package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.util.Preferences;

import garbevan.standin.GarbevanServer;

import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The game's title screen, handed a Config, starts the SDK and logs in to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GarbevanActivityTest {

	/** The game's title screen; it also notes the end of the data sync and a refused login. */
	public static class SyncedTitle extends StandIn.ConfiguredTitle {
		/**
		 * Volatile because the SDK's callbacks set these off the test thread, while until reads
		 * them on it.
		 */
		public static volatile boolean synced;
		static volatile GarbevanError refused;
		/**
		 * Not final, so a test can set a wrong key before building the activity; freshStart
		 * restores it.
		 */
		static String key = StandIn.KEY;

		@Override
		protected Config getGameConfig() {
			super.getGameConfig();
			// The SDK gets a Config built with the current key. StandIn.KEY logs in;
			// "not-the-game-key" is refused with invalid_game.
			return new Config(this, key, StandIn.SECRET, "山田三等兵", null);
		}

		@Override
		protected void onUserDidLoginWithDataSynced() {
			synced = true;
		}

		@Override
		protected void onUserDidFailToLogin(GarbevanError e) {
			super.onUserDidFailToLogin(e);
			refused = e;
		}
	}

	public static void until(BooleanSupplier done, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		// Polls every 20 ms until done or the deadline passes, then asserts once more, so a
		// condition met at the last poll still passes.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue("timed out", done.getAsBoolean());
	}

	/** What GarbevanActivity hands GarbevanController.start: the Config for the stand-in. */
	static HashMap startParams(Context context) {
		HashMap params = new HashMap();
		// GarbevanController.start reads the Config under the "config" key.
		params.put("config", new Config(context, StandIn.KEY, StandIn.SECRET, "山田三等兵", null));
		return params;
	}

	GarbevanServer server;

	@Before
	public void freshStart() throws Exception {
		server = StandIn.start();
		// Logs out any controller a previous test left behind, so each test starts with no SDK
		// instance.
		if (GarbevanController.getInstance() != null) {
			GarbevanController.getInstance().logout();
		}
		SyncedTitle.synced = false;
		SyncedTitle.refused = null;
		SyncedTitle.key = StandIn.KEY;
	}

	@Test
	public void logsInByDeviceIdAndHearsTheServerOverTheBackChannel() throws Exception {
		Robolectric.buildActivity(SyncedTitle.class).setup();
		// Both flags are needed: login alone does not mean the data sync has finished.
		until(() -> TitleActivity.loggedIn && SyncedTitle.synced, 15000);

		GarbevanController garbevan = GarbevanController.getInstance();
		Context context = garbevan.getAppContext();
		User me = garbevan.getCurrentUser();
		assertTrue(me.getUserId() > 0);
		// A successful login leaves the user cached in Preferences, along with a user key for that
		// user id.
		assertEquals(me.getUserId(), Preferences.getCachedUser(context).getUserId());
		assertNotNull(Preferences.getUserKey(context, me.getStringUserId()));

		// The server drops the session (as a login elsewhere does) and says so on the back channel.
		garbevan.getSessionManager().delete(GarbevanController.getSessionID(), new NullSessionManagerListener());
		// Deleting the session on the server reaches the client over the back channel, which
		// clears the session ID.
		until(() -> GarbevanController.getSessionID() == null, 5000);
		assertFalse(GarbevanCore.getInstance().hasActiveSession());
	}

	@Test
	public void aRefusedLoginReachesTheGameAndMaintenanceIsShown() throws Exception {
		SyncedTitle.key = "not-the-game-key";
		Robolectric.buildActivity(SyncedTitle.class).setup();
		until(() -> SyncedTitle.refused != null, 15000);
		assertEquals("invalid_game", SyncedTitle.refused.code);
		assertFalse(TitleActivity.loggedIn);

		// Logs out and restores the right key before the second build, so only maintenance
		// differs.
		GarbevanController.getInstance().logout();
		SyncedTitle.key = StandIn.KEY;
		SyncedTitle.refused = null;
		server.maintenance = true;
		try {
			Robolectric.buildActivity(SyncedTitle.class).setup();
			until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 15000);
			Context context = GarbevanController.getInstance().getAppContext();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Maintenance is shown as a dialog with its own title.
			assertEquals(context.getString(R.string.PN_UI_SERVERERROR_maintenance_title), shadowOf(dialog).getTitle());
			assertFalse(TitleActivity.loggedIn);
			// Maintenance does not go through onUserDidFailToLogin.
			assertNull(SyncedTitle.refused);
		} finally {
			// Restored even if an assertion fails.
			server.maintenance = false;
		}
	}

	@Test
	public void withoutAConfigTheGameRunsOnWithoutTheSdk() throws Exception {
		// The game's own getGameConfig finds no credentials here: the start fails, the title stays.
		ActivityController<TitleActivity> title = Robolectric.buildActivity(TitleActivity.class).setup();
		// The game's own getGameConfig finds no credentials, so no controller exists and the title
		// stays open.
		assertNull(GarbevanController.getInstance());
		assertFalse(title.get().isFinishing());

		// logout of an SDK whose login never started (the controller alone) ends it cleanly
		GarbevanController.start(title.get().getApplicationContext(), startParams(title.get()), title.get());
		GarbevanController.getInstance().logout();
		assertNull(GarbevanController.getInstance());
	}
}
