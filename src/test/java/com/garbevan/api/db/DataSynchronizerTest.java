/*
 * Logs in through SyncedTitle and checks the master data it synced. It then runs DataSynchronizer
 * by hand: under Japanese, where nothing is cached; under English with a hand-written cache entry;
 * against an expired session; and against an unreachable endpoint. Each run reports through an
 * Outcome, which the test polls with until and a timeout in milliseconds.
 */
package com.garbevan.api.db;

import static com.garbevan.GarbevanActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.Achievement;
import com.garbevan.GarbevanActivityTest.SyncedTitle;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.InternalSettings;
import com.garbevan.StandIn;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.util.Preferences;

import garbevan.standin.GarbevanServer;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Master data comes down after login, is kept per language, and serves offline. */
@RunWith(RobolectricTestRunner.class)
public class DataSynchronizerTest {

	/** The outcome a DataSynchronizer caller hears. */
	static class Outcome implements DataSynchronizer.DataSynchronizerListener {
		/**
		 * Null until a callback arrives, then true or false; volatile because the test thread
		 * polls it while a callback sets it.
		 */
		volatile Boolean ok;

		@Override
		public void onSuccess() {
			ok = true;
		}

		@Override
		public void onFailure(GarbevanError error) {
			ok = false;
		}
	}

	@Test
	public void syncsMasterDataPerLanguageAndServesItOffline() throws Exception {
		GarbevanServer server = StandIn.start();
		Robolectric.buildActivity(SyncedTitle.class).setup();
		until(() -> TitleActivity.loggedIn && SyncedTitle.synced, 15000);
		Context context = GarbevanController.getInstance().getAppContext();
		until(() -> Preferences.getJsonForCurrentLanguage(context, "grades") != null, 5000);
		List achievements = MasterManager.getInstance().getAchievements();
		assertEquals(8, achievements.size());
		assertEquals(1, ((Achievement) achievements.get(0)).getAchievementId());
		assertFalse(MasterManager.getInstance().getLeaderboards().isEmpty());

		// A kind whose cached revision is the server's is not fetched again; a language with no
		// cache yet gets every kind.
		String mark = "{\"status\":\"ok\",\"revision_number\":1,\"items\":[]}";
		Preferences.saveJsonForCurrentLanguage(context, "items", mark);
		// Changing the default locale switches the language that the Preferences calls read and
		// write.
		Locale.setDefault(Locale.JAPANESE);
		assertNull(Preferences.getJsonForCurrentLanguage(context, "achievements"));
		Outcome ja = new Outcome();
		DataSynchronizer.startSynchronization(false, ja);
		until(() -> ja.ok != null && Preferences.getJsonForCurrentLanguage(context, "grades") != null, 10000);
		assertTrue(ja.ok);
		assertTrue(Preferences.getJsonForCurrentLanguage(context, "achievements").contains("Chapter 1"));
		Locale.setDefault(Locale.ENGLISH);
		Outcome en = new Outcome();
		DataSynchronizer.startSynchronization(false, en);
		until(() -> en.ok != null, 10000);
		// Waits a further 500 ms after the listener is heard, so a late write of items would show
		// up before the check.
		Thread.sleep(500);
		assertEquals(mark, Preferences.getJsonForCurrentLanguage(context, "items"));

		// The server refuses (an expired session) or is out of reach: either way the sync ends as
		// a failure, and the cached data still serves.
		server.expire(GarbevanController.getSessionID());
		Outcome refused = new Outcome();
		DataSynchronizer.startSynchronization(false, refused);
		until(() -> refused.ok != null, 10000);
		assertEquals(false, refused.ok);
		InternalSettings.mEndpointBase = "http://" + StandIn.HOST + ":9/api";
		Outcome offline = new Outcome();
		DataSynchronizer.startSynchronization(false, offline);
		until(() -> offline.ok != null, 15000);
		assertEquals(false, offline.ok);
		// The 8 cached achievements still come back after both failed runs.
		assertEquals(8, MasterManager.getInstance().getAchievements().size());
	}
}
