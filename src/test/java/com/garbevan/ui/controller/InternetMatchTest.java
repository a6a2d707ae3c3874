package com.garbevan.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Session;
import com.garbevan.StandIn;
import com.garbevan.ui.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** S10: an internet match driven through the dashboard's /match and /room requests against the stand-in's second player. */
@RunWith(RobolectricTestRunner.class)
public class InternetMatchTest {
	private final List<String> mScripts = new ArrayList<String>();
	private final List<String> mEvents = new ArrayList<String>();
	private WebView mWeb;
	private String mLast;
	private long mRealTime;
	private int mGuid;

	/** Runs the main looper with its clock kept to real time, recording every script the dashboard gets, until one contains text. */
	private String await(String text, long ms) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int from = mScripts.size();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end;) {
			long now = System.currentTimeMillis();
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - mRealTime));
			mRealTime = now;
			while (!looper.isIdle()) {
				looper.runOneTask();
				record();
			}
			for (int i = from; i < mScripts.size(); i++) {
				if (text != null && mScripts.get(i).contains(text)) return mScripts.get(i);
			}
			Thread.sleep(10);
		}
		return null;
	}

	private void record() {
		String url = mWeb == null ? null : shadowOf(mWeb).getLastLoadedUrl();
		if (url != null && url != mLast) {
			mScripts.add(url);
			System.out.println("JS " + url);
		}
		mLast = url;
	}

	/** Sends a request as the page does and waits for its answer. */
	private String request(String path) throws InterruptedException {
		int guid = ++mGuid;
		String url = "garbevan://native/" + path + (path.contains("?") ? "&" : "?") + "guid=" + guid;
		shadowOf(mWeb).getWebViewClient().shouldOverrideUrlLoading(mWeb, url);
		record();
		for (int i = mScripts.size() - 1; i >= 0 && i >= mScripts.size() - 3; i--) {
			if (mScripts.get(i).contains("$.parseJSON(\"" + guid + "\")")) return mScripts.get(i);
		}
		return await("$.parseJSON(\"" + guid + "\")", 30000);
	}

	@Test
	public void appCreatesRoomAndPlaysTheSecondPlayer() throws Exception {
		java.lang.reflect.Field f = com.garbevan.devel.LogFilter.class.getDeclaredField("isEnabled"); f.setAccessible(true);
		for (com.garbevan.devel.LogFilter l : com.garbevan.devel.LogFilter.values()) f.set(l, true);
		org.robolectric.shadows.ShadowLog.stream = System.out;
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		StandIn.start();
		mRealTime = System.currentTimeMillis();
		Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup();
		for (int i = 0; i < 100 && !TitleActivity.loggedIn; i++) await(null, 200);
		assertTrue(TitleActivity.loggedIn);
		await(null, 2000);
		GarbevanController.getInstance().setGameSessionListener(new GameSessionListener() {
			public void onAvailable(Session session) { mEvents.add("available"); }
			public void onDisconnect(Session session, Peer leftPeer) { mEvents.add("disconnect"); }
			public void onFailure(Session session, Peer peer, String message) { mEvents.add("failure " + message); }
			public void onGameSessionClosed() { mEvents.add("closed"); }
			public void onMatchFinished(GameSet gameSet) { mEvents.add("finished"); }
			public void onReceive(Session session, byte[] data, Peer peer) { mEvents.add("receive " + new String(data)); }
			public void onRestart(Session session) { mEvents.add("restart"); }
			public void onStart(Session session) { mEvents.add("start"); }
		});
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				new Intent().putExtra(DashboardActivity.INTENT_EXTRA_OPEN_URI, "file:///android_asset/match.html")).setup().get();
		mWeb = (WebView) ((android.view.ViewGroup) ((android.view.ViewGroup) dashboard.findViewById(R.id.WebView01)).getChildAt(0)).findViewById(R.id.WebView01);
		System.out.println("WEB " + mWeb);
		assertTrue(request("match/set_match_type?match_type=internet").contains("{\\\"status\\\":\\\"ok\\\"}"));
		// the app opens a room of three; the second player pairs over UDP and joins it
		System.out.println("R " + request("room/create?name=Room%20A&lobby_id=1&max_members=3&is_public=true&on_room_update=roomUpdated&on_match_start_failed=startFailed"));
		System.out.println("U " + await("roomUpdated(", 30000));
		System.out.println("R " + request("room/members"));
		System.out.println("R " + request("room/current_room"));
		System.out.println("R " + request("room/leave"));
		await(null, 2000);
		// the second player opens a room when the app finds none; the app shows it, joins and plays
		System.out.println("R " + request("room/find?lobby_id=1&limit=10&offset=0"));
		String rooms = request("room/find?lobby_id=1&limit=10&offset=0");
		System.out.println("R " + rooms);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("id\\\\\":\\\\\"(\\d+)\\\\\",\\\\\"lobby_id").matcher(rooms);
		m.find();
		String id = m.group(1);
		System.out.println("R " + request("room/show?room=" + id));
		System.out.println("R " + request("room/join?room_id=" + id + "&on_room_update=roomUpdated&on_match_start_failed=startFailed"));
		System.out.println("S " + await("onMatchStart()", 40000));
		for (int i = 0; i < 100 && !mEvents.contains("start"); i++) await(null, 100);
		Session session = GarbevanController.getInstance().getGameSession();
		session.send("reliable".getBytes(), Session.ConnectionType.Reliable);
		session.send("unreliable".getBytes(), Session.ConnectionType.Unreliable);
		await(null, 2000);
		GameSet set = new GameSet();
		set.setGradePoint(GarbevanController.getInstance().getCurrentUser().getUsername(), 10);
		session.finishMatch(set);
		await(null, 3000);
		GarbevanController.getInstance().waitForRematch();
		await(null, 3000);
		System.out.println("E " + mEvents);
	}
}
