package com.garbevan.ui;

import static com.garbevan.ui.DashboardDriver.ask;
import static com.garbevan.ui.DashboardDriver.answer;
import static com.garbevan.ui.DashboardDriver.login;
import static com.garbevan.ui.DashboardDriver.open;
import static com.garbevan.ui.DashboardDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garbevan.StandIn;
import com.garbevan.api.networklmpl.http.ScreenURLs;
import com.garbevan.ui.controller.MatchController;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NativeRequestTest {

	/**
	 * Fails when the reply is null, which happens when no answer came within ask's default 200
	 * waits. It also fails when the reply lacks any of the given parts. The failure message
	 * carries both the request and the reply.
	 */
	private static void expect(WebView web, String request, String... parts) throws Exception {
		String reply = ask(web, request);
		for (String part : parts) assertTrue(request + " -> " + reply, reply != null && reply.contains(part));
	}

	/** Each controller/selector the pages use, as the page reaches it, with the answer the page gets. */
	@Test
	public void answersEachRequestThePageSends() throws Exception {
		// The guest that logs in here becomes user 2, the id the user/followees and user/followers
		// checks below rely on.
		StandIn.ConfiguredTitle title = login();
		// Makes the title start the dashboard's intent. open then picks that intent up, running
		// the UI update first when the dashboard starts one.
		title.launchDashboardDelegate(null);
		DashboardActivity dashboard = open(title);
		WebView web = webView(dashboard);

		// Users; the stand-in's second player "rival" is user 1, the guest that logged in user 2.
		expect(web, "user/show?guid=1&user=1", "{\"user\":{\"id\":1,", "\"username\":\"rival\"", "user_1_default.png");
		expect(web, "user/search?guid=2&query=riv&offset=0&limit=10", "\"users\":[{\"id\":1,", "\"status\":\"ok\"");
		expect(web, "user/follow?guid=3&user=1", "\"is_following\":true");
		expect(web, "user/followees?guid=4&user=2&limit=10", "{\"followees\":[{\"id\":1,", "user_1_default.png");
		expect(web, "user/followers?guid=5&user=1&limit=10", "{\"followers\":[{\"id\":2,", "user_2_default.png");
		expect(web, "user/unfollow?guid=6&user=1", "\"is_following\":false");
		expect(web, "user/block?guid=7&user=1", "\"is_blocking\":true");
		expect(web, "user/blockees?guid=8", "{\"blockees\":[{\"id\":1,", "\"status\":\"ok\"");
		// Here the reply gives the user id as the string "2", while the other user replies give
		// numeric ids, so the expected text quotes it.
		expect(web, "user/update?guid=9&username=Sanbe", "\"result\":{\"status\":\"ok\",\"user\":{\"id\":\"2\",\"username\":\"Sanbe\"");
		// A server error reaches the page with its code: no one follows himself.
		expect(web, "user/follow?guid=10&user=2", "{\"status\":\"ng\",\"error\":\"invalid_parameter\"}");

		// Only the start of the scores array is checked, so an empty list passes as well.
		expect(web, "leaderboard/scores?guid=11&leaderboard=1&period=total&among=all&offset=0&limit=10", "{\"scores\":[");
		expect(web, "game/show?guid=12", "\"status\":\"ok\",\"game\":{\"id\":\"1\"", "theme1.manifest");
		expect(web, "game/lobbies?guid=13", "\"lobbies\":[{\"id\":1,");
		expect(web, "game/achievements?guid=14", "\"title\":\"Chapter 3\"");
		expect(web, "game/grades?guid=15", "\"name\":\"Corporal\"");

		expect(web, "application/handshake?guid=16&offline_readable=true", "\"is_logged_in\":\"true\"", "\"current_user\":{\"id\":2,");
		expect(web, "application/garbevan_plist?guid=17", "\"LeaderboardsEnabled\":true");
		expect(web, "application/garbevan_settings?guid=18&type=string&key=LevelFormat", "\"value\":\"Level: __LEVEL__\"");
		expect(web, "agreement/show?guid=19", "{\"status\":\"ok\",\"agreement\":{\"created_at\":\"2011-06-01T00:00:00Z\"}}");
		expect(web, "application/respond_to_agreement?guid=20&is_agreed=true", "{\"status\":\"ok\"}");
		expect(web, "match/set_match_type?guid=21&match_type=internet", "{\"status\":\"ok\"}");
		// MatchController keeps its state in a static, so it can be read straight after the reply
		// without going through the page.
		assertEquals(MatchController.MatchState.Internet, MatchController.getState());
		// A bare ng is never handed to the page.
		assertNull(ask(web, "match/set_match_type?guid=22&match_type=bluetooth", 20));
		// The refused bluetooth type also resets the state that the internet request set, from
		// Internet back to None.
		assertEquals(MatchController.MatchState.None, MatchController.getState());

		// No method of that name: passed through to the server as /leaderboard/latests.
		expect(web, "leaderboard/latests?guid=23&leaderboards=1", "{\"scores\":[],\"status\":\"ok\"}");

		// The alert answers once it is dismissed: ok, or ng after its cancel button.
		String page = shadowOf(web).getLastLoadedUrl();
		// Only 10 waits, because the alert does not answer until it is dismissed, so null is
		// expected. The page URL stays loaded, which lets answer wait for it to change after the
		// click.
		assertNull(ask(web, "dashboard/alert?guid=24&title=Quit&message=Sure&buttons=Yes,No", 10));
		((GarbevanAlertDialog) ShadowDialog.getLatestDialog()).getCancelButton().performClick();
		// answer waits up to 40 idles for the last loaded URL to differ from page, then unescapes
		// the quoted reply.
		assertEquals("{\"status\":\"ng\",\"error\":\"tap cancel button.\"}", answer(web, page, 40));
		assertNull(ask(web, "dashboard/alert?guid=25&title=Note&message=Done&buttons=OK", 10));
		((GarbevanAlertDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
		// The second alert has only an OK button, and tapping it answers a plain ok.
		assertEquals("{\"status\":\"ok\"}", answer(web, page, 40));

		// go_to_pended_page on a page without a pended URL shuts the dashboard.
		web.loadUrl(ScreenURLs.getHomeScreenURL());
		// Loading the home screen first gives a page with no pended URL, so the request answers ok
		// and then finishes the activity.
		expect(web, "dashboard/go_to_pended_page?guid=26", "{\"status\":\"ok\"}");
		assertTrue(dashboard.isFinishing());
	}
}
