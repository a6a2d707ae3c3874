package com.garbevan.ui.controller;

import static com.garbevan.ui.controller.SocialDashboard.ask;
import static com.garbevan.ui.controller.SocialDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.Game;
import com.garbevan.GarbevanError;
import com.garbevan.InternalSettings;
import com.garbevan.User;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's /twitter and /social requests and GarbevanController.sayInTwitter. */
@RunWith(RobolectricTestRunner.class)
public class TwitterControllerTest {

	private final HTTPService mHttp = new HTTPService();

	/**
	 * Takes keys and values alternately, so pairs("a", "1", "b", "2") gives [a=1, b=2]. An odd
	 * count throws on the last key, because kv[i + 1] is out of range.
	 */
	private static List<BasicNameValuePair> pairs(String... kv) {
		List<BasicNameValuePair> l = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < kv.length; i += 2) l.add(new BasicNameValuePair(kv[i], kv[i + 1]));
		return l;
	}

	/** Another player, on another phone, who has linked the Twitter account name. Returns the session. */
	private String friend(String name) throws Exception {
		// Keeps the first '&'-separated field of the access-token reply and drops its first 12
		// characters. The token is read from that offset.
		String token = mHttp.postRequestWithUrl(InternalSettings.mTwitterApiBase + "/oauth/access_token",
				pairs("x_auth_username", name, "x_auth_password", "pw"), null).split("&")[0].substring(12);
		final String[] session = new String[1];
		// Each friend gets a session under its own device id, "phone-" plus the name, so bob and
		// carol become separate players from the logged-in one.
		GarbevanController.getInstance().getSessionManager().create(GarbevanController.getInstance().getConfig(), "phone-" + name,
				new HashMap(), new NullSessionManagerListener() {
					@Override
					public void onSessionCreated(String id, User user, Game game, List splashes) {
						session[0] = id;
					}
				});
		// The session id arrives through the listener callback, so the main looper is idled until
		// it is set.
		waitFor(() -> session[0] != null);
		// Links the Twitter token to the friend's session on the server. The friend is then a
		// player that twitter/import_graph can find.
		mHttp.postRequestWithUrl(InternalSettings.mEndpointBase + "/social/link",
				pairs("session", session[0], "network", "twitter", "token", token), null);
		return session[0];
	}

	@Test
	public void linkVerifyTweetImportIconSwitchUnlink() throws Exception {
		SocialDashboard.login();
		GarbevanController garbevan = GarbevanController.getInstance();
		assertEquals("false", ask("social/has_access_token?service=twitter").getString("has_access_token"));

		// Without a password the link is refused with invalid_param, before any token is asked
		// for.
		assertEquals("invalid_param", ask("twitter/link?account=alice").getString("error"));
		assertEquals("ok", ask("twitter/link?account=alice&password=pw").getString("status"));
		assertEquals("true", ask("social/has_access_token?service=twitter").getString("has_access_token"));
		JSONObject alice = ask("twitter/verify").getJSONObject("user");
		assertEquals("alice", alice.getString("screen_name"));

		// Slot 0 is set by a success and slot 1 by a failure, so the two calls below can be
		// checked together.
		final Object[] said = new Object[2];
		Garbevan.PostTweetListener tweet = new Garbevan.PostTweetListener() {
			public void onSuccess() {
				said[0] = "ok";
			}
			public void onFailure(GarbevanError error) {
				said[1] = error;
			}
		};
		// This 18-character tweet is the one expected to succeed.
		garbevan.sayInTwitter("Found the Asanuma!", tweet);
		// too long: refused, and the failure carries its cause
		garbevan.sayInTwitter(new String(new char[141]).replace('\0', 'x'), tweet);
		// Ends only when one call has succeeded and one has failed. If both land on the same side,
		// the wait times out after 20 seconds.
		waitFor(() -> said[0] != null && said[1] != null);

		// both friends who play are followed, not only the first one found
		String bob = friend("bob");
		// carol is created after bob, so the count of 2 below shows that both friends were
		// followed.
		friend("carol");
		assertEquals("ok", ask("twitter/import_graph").getString("status"));
		JSONObject followees = new JSONObject(mHttp.getRequestWithUrl(InternalSettings.mEndpointBase + "/user/followees",
				pairs("session", GarbevanController.getSessionID(), "offset", "0", "limit", "10")));
		// The followees are read from the server with the logged-in player's session, not through
		// the dashboard.
		assertEquals(2, followees.getJSONArray("users").length());

		String icon = ask("user/twitterIconUrl?user_id=" + alice.getString("id_str")).getString("url");
		// The icon URL is expected to end in the player's Twitter id_str, for example
		// /img/twitter_<id_str>.png.
		assertTrue(icon, icon.endsWith("/img/twitter_" + alice.getString("id_str") + ".png"));

		// sign in as bob: the SDK switches to bob's player and the dashboard hears ok
		String bobId = new JSONObject(mHttp.getRequestWithUrl(InternalSettings.mEndpointBase + "/user/show",
				pairs("session", bob))).getJSONObject("user").getString("id");
		// A wrong password answers ng and leaves the current user unchanged.
		assertEquals("ng", ask("twitter/switch_account?account=bob&password=wrong").getString("status"));
		assertEquals("ok", ask("twitter/switch_account?account=bob&password=pw").getString("status"));
		// The switch to bob's player happens after the ok reply, so the test waits for the current
		// user id to become bob's.
		waitFor(() -> bobId.equals(garbevan.getCurrentUser().getStringUserId()));

		assertEquals("ok", ask("twitter/unlink").getString("status"));
		// After unlink, verify answers the not_linked error instead of a user.
		assertEquals("not_linked", ask("twitter/verify").getString("error"));
	}
}
