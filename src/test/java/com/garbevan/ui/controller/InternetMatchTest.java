package com.garbevan.ui.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.GameSessionListener;
import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.InternalSettings;
import com.garbevan.Peer;
import com.garbevan.R;
import com.garbevan.Session;
import com.garbevan.StandIn;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;
import com.garbevan.api.networklmpl.tcp.TCPEventObserver;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.ui.DashboardActivity;
import com.garbevan.ui.parts.RematchDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Internet matches driven through the dashboard's /match and /room requests, against the
 * stand-in server and its second player ("rival") on its own loopback address.
 */
@RunWith(RobolectricTestRunner.class)
public class InternetMatchTest {
	private final List<String> mScripts = new ArrayList<String>();
	private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
	private WebView mWeb;
	private String mLast;
	private long mRealTime = System.currentTimeMillis();
	private int mGuid;

	/** Runs the main looper, its clock kept to real time, recording each script the page gets, until test holds or ms pass. */
	private String await(String script, String event, long ms) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		int from = mScripts.size();
		for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
			long now = System.currentTimeMillis();
			ShadowSystemClock.advanceBy(Duration.ofMillis(now - mRealTime));
			mRealTime = now;
			while (!looper.isIdle()) {
				looper.runOneTask();
				record();
			}
			for (int i = from; i < mScripts.size(); i++) {
				if (script != null && mScripts.get(i).contains(script)) return mScripts.get(i);
			}
			if (event != null && mEvents.contains(event)) return event;
		}
		return null;
	}

	private void record() {
		String url = mWeb == null ? null : shadowOf(mWeb).getLastLoadedUrl();
		if (url != null && url != mLast) mScripts.add(url);
		mLast = url;
	}

	/** Sends a request as the page does and returns the answer to it. */
	private String request(String path) throws InterruptedException {
		String guid = "$.parseJSON(\"" + ++mGuid + "\")";
		shadowOf(mWeb).getWebViewClient().shouldOverrideUrlLoading(mWeb, "garbevan://native/" + path + (path.contains("?") ? "&" : "?") + "guid=" + mGuid);
		record();
		if (mLast != null && mLast.contains(guid)) return mLast;
		return await(guid, null, 30000);
	}

	private static String json(String answer) {
		return answer.replace("\\\"", "\"");
	}

	@Test
	public void internetMatch() throws Exception {
		StandIn.start();
		TitleActivity title = Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup().get();
		// logged in, with the lobbies of the master data, and the NAT check done (a room needs both)
		for (int i = 0; i < 150 && (GameManager.getLobbyFromId(1) == null || UDPController.getSelfPeer() == null); i++) await(null, null, 200);
		assertTrue(TitleActivity.loggedIn);
		GarbevanController garbevan = GarbevanController.getInstance();
		String me = garbevan.getCurrentUser().getUsername();
		garbevan.setGameSessionListener(new GameSessionListener() {
			public void onAvailable(Session session) {}
			public void onDisconnect(Session session, Peer leftPeer) {}
			public void onFailure(Session session, Peer peer, String message) { mEvents.add("failure " + message); }
			public void onGameSessionClosed() {}
			public void onMatchFinished(GameSet gameSet) { mEvents.add("finished"); }
			public void onReceive(Session session, byte[] data, Peer peer) { mEvents.add(new String(data) + " from " + peer.getUser().getUsername()); }
			public void onRestart(Session session) { mEvents.add("restart"); }
			public void onStart(Session session) { mEvents.add("start"); }
		});
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
				new Intent().putExtra(DashboardActivity.INTENT_EXTRA_OPEN_URI, "file:///android_asset/match.html")).setup().get();
		mWeb = (WebView) ((ViewGroup) dashboard.findViewById(R.id.WebView01)).getChildAt(0).findViewById(R.id.WebView01);
		assertTrue(json(request("match/set_match_type?match_type=internet")).contains("{\"status\":\"ok\"}"));

		// The app opens a room of three; the rival finds it, pairs over UDP and joins.
		String created = json(request("room/create?name=Room%20A&lobby_id=1&max_members=3&is_public=true&on_room_update=roomUpdated&on_match_start_failed=failed"));
		assertTrue(created, created.contains("{\"status\":\"ok\",\"room_name\":\"Room A\"}"));
		assertTrue(await("roomUpdated(", null, 30000).contains("\"username\":\"rival\""));
		String members = json(request("room/members"));
		assertTrue(members.contains("\"username\":\"rival\"") && members.contains("\"username\":\"" + me + "\""));
		assertTrue(json(request("room/current_room")).contains("\"name\":\"Room A\",\"max_members\":3"));
		// A back-channel frame that names a member nobody paired with, then a join that comes before the NAT check.
		Peer self = UDPController.getSelfPeer();
		Field selfPeer = UDPController.class.getDeclaredField("mSelfPeer");
		selfPeer.setAccessible(true);
		selfPeer.set(null, null);
		TCPBackChannel.getObserver(TCPEventObserver.class.getName()).onReceive("{\"status\":\"ok\",\"events\":["
				+ "{\"topic\":\"/room/1/leave\",\"data\":{\"membership\":{\"id\":\"nobody\"}}},"
				+ "{\"topic\":\"/room/1/join\",\"data\":{\"membership\":{\"id\":\"p9\",\"user\":{\"id\":99,\"username\":\"phantom\"}}}}]}", null);
		UDPController.setSelfPeer(self);
		assertTrue(garbevan.getCurrentRoom().getPeers().toString().contains("phantom"));
		assertTrue(json(request("room/leave")).contains("{\"status\":\"ok\"}"));

		// The rival opens a room when the app finds none; the app shows it, joins (pairing first) and plays.
		String rooms = json(request("room/find?lobby_id=1&limit=10&offset=0"));
		if (!rooms.contains("rival's room")) rooms = json(request("room/find?lobby_id=1&limit=10&offset=0"));
		Matcher room = Pattern.compile("\"id\":\"(\\d+)\",\"lobby_id\":1,\"memberships\":\\[\\{\"id\":\"\\w+\",\"user\":\\{\"id\":\\d+,[^}]*\"username\":\"rival\"").matcher(rooms);
		assertTrue(rooms, room.find());
		assertTrue(json(request("room/show?room=" + room.group(1))).contains("{\"status\":\"ok\",\"room\":"));
		assertTrue(json(request("room/join?room_id=" + room.group(1) + "&on_room_update=roomUpdated&on_match_start_failed=failed"))
				.contains("{\"status\":\"ok\",\"room_name\":\"rival's room\"}"));
		assertNotNull(await("onMatchStart()", null, 30000));
		assertNotNull(await(null, "start", 20000));
		Session session = garbevan.getGameSession();
		session.send("reliable".getBytes(), Session.ConnectionType.Reliable);
		session.send("unreliable".getBytes(), Session.ConnectionType.Unreliable);
		await(null, "reliable from rival", 5000);
		await(null, "unreliable from rival", 5000);
		GameSet result = new GameSet();
		result.setGradePoint(me, 10);
		session.finishMatch(result);
		await(null, "finished", 10000);
		assertTrue(mEvents.toString(), mEvents.containsAll(Arrays.asList("start", "reliable from rival", "unreliable from rival", "finished")));

		// Rematch: both sides sync, the dialog's OK votes yes, and the rival (the owner) starts the match again.
		garbevan.waitForRematch();
		for (int i = 0; i < 100 && !garbevan.isShowRematchDialog(); i++) await(null, null, 100);
		RematchDialog dialog = new RematchDialog(title);
		dialog.show();
		dialog.start();
		dialog.getOkButton().performClick();
		assertFalse(dialog.isShowing());
		assertNotNull(await(null, "restart", 20000));

		// Quick match: nothing to find, so the app opens a room; the rival joins and the app, as owner, starts the match.
		mEvents.clear();
		assertTrue(json(request("room/quick_match?lobby_id=1&on_room_update=roomUpdated&on_match_start_failed=failed"))
				.contains("{\"status\":\"ok\",\"room_name\":\"" + me + "'s room\"}"));
		assertNotNull(await(null, "start", 40000));
		assertTrue(garbevan.getCurrentRoom().isOwner());

		// The server deletes the session: the back channel says so, and the SDK logs in anew.
		String sid = GarbevanController.getSessionID();
		HttpURLConnection delete = (HttpURLConnection) new URL(InternalSettings.mEndpointBase + "/session/delete?session=" + sid).openConnection();
		delete.setRequestMethod("POST");
		assertEquals(200, delete.getResponseCode());
		for (int i = 0; i < 150 && (GarbevanController.getSessionID() == null || sid.equals(GarbevanController.getSessionID())); i++) await(null, null, 100);
		assertNotNull(GarbevanController.getSessionID());
		assertNotEquals(sid, GarbevanController.getSessionID());
	}
}
