package com.garbevan.ui.controller;

import static com.garbevan.ui.controller.SocialDashboard.ask;
import static com.garbevan.ui.controller.SocialDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.http.HttpFailureException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dashboard's /facebook and /social requests and GarbevanController.postToFacebookWall. */
@RunWith(RobolectricTestRunner.class)
public class FacebookControllerTest {

	@Test
	public void signUpProfileWallUnlinkLinkSwitch() throws Exception {
		SocialDashboard.login();
		GarbevanController garbevan = GarbevanController.getInstance();
		String guest = garbevan.getCurrentUser().getStringUserId();
		// The string "false", not a boolean, is what the reply carries before any link.
		assertEquals("false", ask("social/has_access_token?service=facebook").getString("has_access_token"));

		// a guest whose Facebook account has no player yet is linked and named from the profile
		assertEquals("ok", ask("facebook/signup_with_facebook").getString("status"));
		// Sign-up links the existing guest rather than creating a new player, so the user id stays
		// the same.
		assertEquals(guest, garbevan.getCurrentUser().getStringUserId());
		// The name from the profile arrives later, so waitFor idles the main looper for up to 20
		// seconds until the name matches.
		waitFor(() -> "Facebook".equals(garbevan.getCurrentUser().getUsername()));
		JSONObject me = ask("facebook/profile").getJSONObject("profile");
		String id = me.getString("id");
		assertEquals(id, ask("facebook/friend_profile?user_id=" + id).getJSONObject("profile").getString("id"));

		// a wall post, then a request behind it: neither waits forever
		assertEquals("ok", ask("facebook/post_to_wall?message=hello").getString("status"));
		// A one-element array lets the anonymous listener hand its result out. The "failed" marker
		// also ends the wait, so a failure shows up in the JSON parse below instead of as a
		// timeout.
		final String[] posted = new String[1];
		garbevan.postToFacebookWall("Found the Asanuma!", new Garbevan.PostToFacebookWallListener() {
			public void onSuccess(String response) {
				posted[0] = response;
			}
			public void onFailure(HttpFailureException e) {
				posted[0] = "failed";
			}
		});
		waitFor(() -> posted[0] != null);
		assertEquals(id + "_2", new JSONObject(posted[0]).getString("id"));
		// A profile request after the wall post still gets ok, showing that the earlier post left
		// no request waiting.
		assertEquals("ok", ask("facebook/profile").getString("status"));

		assertEquals("ok", ask("social/unlink?service=facebook").getString("status"));
		assertEquals("false", ask("social/has_access_token?service=facebook").getString("has_access_token"));
		assertFalse(garbevan.getCurrentUser().isLinkFacebook());
		// Once unlinked, the profile request answers ng.
		assertEquals("ng", ask("facebook/profile").getString("status"));

		assertEquals("ok", ask("facebook/link").getString("status"));
		assertTrue(garbevan.getCurrentUser().isLinkFacebook());
		assertEquals("ok", ask("facebook/switch_by_account").getString("status"));
		// Switching by account returns to the guest that signed up, not to a new player.
		assertEquals(guest, garbevan.getCurrentUser().getStringUserId());
	}
}
