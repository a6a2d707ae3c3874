package com.garbevan;

import static com.garbevan.GarbevanActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;
import android.provider.Settings;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.GarbevanActivityTest.SyncedTitle;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.NullSocialServiceManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;
import com.garbevan.api.manager.SessionManager.SocialServiceType;
import com.garbevan.api.tasks.JsonTask;
import com.garbevan.api.util.Preferences;

import garbevan.standin.GarbevanServer;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session is verified, touched, dropped, switched and handed over to a new device. */
@RunWith(RobolectricTestRunner.class)
public class SessionUpkeepTest {

	/** What a session request told its caller. */
	static class Result extends NullSessionManagerListener {
		volatile boolean done;
		volatile GarbevanError error;
		volatile User user;

		@Override
		public void onSessionCreated(String sessionId, User me, Game game, List splashes) {
			user = me;
		}

		@Override
		public void onFailure(GarbevanError e) {
			error = e;
		}

		@Override
		public void onException(Exception e) {
			done = true;
		}

		@Override
		public void onComplete() {
			done = true;
		}

		Result await() throws InterruptedException {
			until(() -> done, 10000);
			return this;
		}
	}

	GarbevanServer server;
	GarbevanActivity title;

	@Before
	public void logIn() throws Exception {
		server = StandIn.start();
		if (GarbevanController.getInstance() != null) {
			GarbevanController.getInstance().logout();
		}
		TitleActivity.loggedIn = SyncedTitle.synced = false;
		title = Robolectric.buildActivity(SyncedTitle.class).setup().get();
		until(() -> TitleActivity.loggedIn && SyncedTitle.synced, 15000);
	}

	/**
	 * A data sync thread has posted its category syncs (a guest's item sync never reports, so its
	 * thread waits on) and no HTTP request is on its way (each one restarts the idle time).
	 */
	static boolean quiet() {
		boolean starting = Thread.getAllStackTraces().keySet().stream()
				.anyMatch(t -> t.getClass().getName().endsWith("SyncThread") && t.getState() != Thread.State.WAITING);
		return !starting && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0;
	}

	/** Waits until a step's own work has ended (a late reply would act on the next step's session). */
	static void settle() throws InterruptedException {
		int[] quietPolls = {0};
		until(() -> (quietPolls[0] = quiet() ? quietPolls[0] + 1 : 0) >= 3, 20000);
	}

	static GarbevanController sdk() {
		return GarbevanController.getInstance();
	}

	@Test
	public void keepsTheSessionAliveAndLogsInAgainByUserKeyOnceItExpires() throws Exception {
		String session = GarbevanController.getSessionID();
		int me = sdk().getCurrentUser().getUserId();
		// a dropped back channel: verify finds the session alive and takes it up again
		sdk().mPNCoreSessionManagerListener.onDisconnect("closed");
		assertFalse(GarbevanCore.getInstance().hasActiveSession());
		until(() -> GarbevanCore.getInstance().hasActiveSession(), 10000);
		assertEquals(session, GarbevanController.getSessionID());
		// the requests of the forced sync that the verify started, and the session's others, end first
		settle();

		// idle for long, on a session the server let expire: the touch fails, verify too, and the
		// SDK logs in again with its user key
		server.expire(session);
		JsonTask.lastHttpRequestTime = 0;
		until(() -> GarbevanCore.getInstance().hasActiveSession() && !session.equals(GarbevanController.getSessionID()), 25000);
		assertEquals(me, sdk().getCurrentUser().getUserId());
	}

	@Test
	public void switchesUserByPasswordAndBySocialAndTheDeviceFollows() throws Exception {
		String token = "fbstandin.501.abc1";
		User alice = sdk().getCurrentUser();
		sdk().getUserManager().secure("alice", "alice@example.com", "secret-a", null, new NullUserManagerListener(new Result())).get();
		Result linked = new Result();
		sdk().getSocialServiceManager().link("facebook", token, null, false, new NullSocialServiceManagerListener(linked));
		linked.await();

		// a new phone: its own guest; logout deletes the session on the server and the cached user
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "standin-device-2");
		String old = GarbevanController.getSessionID();
		sdk().logout();
		assertNull(sdk());
		assertEquals(-1, Preferences.getCachedUser(RuntimeEnvironment.getApplication()).getUserId());
		TitleActivity.loggedIn = false;
		Robolectric.buildActivity(SyncedTitle.class).setup();
		until(() -> TitleActivity.loggedIn, 15000);
		Result verify = new Result();
		sdk().getSessionManager().verify(old, verify);
		assertEquals("invalid_session", verify.await().error.code);
		User bob = sdk().getCurrentUser();
		assertNotEquals(alice.getUserId(), bob.getUserId());
		sdk().getUserManager().secure("bob", "bob@example.com", "secret-b", null, new NullUserManagerListener(new Result())).get();

		Result social = new Result();
		sdk().switchUserBySocial(SocialServiceType.SocialServiceFacebook, token, null, social);
		assertEquals(alice.getUserId(), social.await().user.getUserId());
		until(() -> sdk().getCurrentUser().getUserId() == alice.getUserId(), 5000);
		// the old session's delete and the device transfer end before the next switch
		settle();
		Result password = new Result();
		sdk().switchUserByGarbevan("bob", "secret-b", password);
		assertEquals(bob.getUserId(), password.await().user.getUserId());
		until(() -> sdk().getCurrentUser().getUserId() == bob.getUserId(), 5000);
		settle();

		// the device went with the switched session: it logs in as bob from now on
		sdk().logout();
		TitleActivity.loggedIn = SyncedTitle.synced = false;
		Robolectric.buildActivity(SyncedTitle.class).setup();
		until(() -> TitleActivity.loggedIn && SyncedTitle.synced, 15000);
		assertEquals(bob.getUserId(), sdk().getCurrentUser().getUserId());
	}

	@Test
	public void aSwitchThatCannotBeMadeTellsItsCallerAndKeepsTheSession() throws Exception {
		String session = GarbevanController.getSessionID();
		Result empty = new Result();
		sdk().switchUserByGarbevan("alice", "", empty);
		assertTrue(empty.await().error != null);
		Result wrong = new Result();
		sdk().switchUserByGarbevan("nobody", "secret", wrong);
		assertEquals("invalid_password", wrong.await().error.code);
		assertEquals(session, GarbevanController.getSessionID());
		assertTrue(GarbevanCore.getInstance().hasActiveSession());
	}

	@Test
	public void aGeneratedUserKeyLogsInANewUser() throws Exception {
		int me = sdk().getCurrentUser().getUserId();
		sdk().logout();
		// a start with no device login: the SDK asks the server for a user key and logs in by it
		GarbevanController.start(title.getApplicationContext(), GarbevanActivityTest.startParams(title), title);
		TitleActivity.loggedIn = false;
		title.startToGenerateUserkey();
		until(() -> TitleActivity.loggedIn, 15000);
		assertNotEquals(me, sdk().getCurrentUser().getUserId());
		assertTrue(Preferences.getUserKey(title, sdk().getCurrentUser().getStringUserId()) != null);
	}
}
