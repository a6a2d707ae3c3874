package com.garbevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.api.manager.NullUserManagerListener;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test helper: the game started with a Config for the stand-in, logged in as a guest, and the
 * player who then picks a name, as the dashboard's user update does.
 */
public final class SignedInPlayer {
	public static TitleActivity startAsGuest() throws Exception {
		StandIn.start();
		TitleActivity title = Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup().get();
		waitFor(() -> TitleActivity.loggedIn);
		return title;
	}

	public static void register(String name) throws Exception {
		GarbevanController.getInstance().updateUserName(name, new NullUserManagerListener());
		waitFor(() -> !GarbevanController.getInstance().getCurrentUser().isGuest());
	}

	/** What the stand-in server answers this session on a path, e.g. "/achievement/unlocks". */
	public static JSONObject server(String pathAndQuery) throws Exception {
		String sep = pathAndQuery.contains("?") ? "&" : "?";
		try (InputStream in = new URL(InternalSettings.mEndpointBase + pathAndQuery + sep + "session="
				+ GarbevanController.getSessionID()).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private SignedInPlayer() {}
}
