package com.garbevan.ui.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.R;
import com.garbevan.StandIn;
import com.garbevan.ui.parts.DashboardView;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;

/**
 * Test helper for the social jobs: starts the SDK through the game's title screen against the
 * stand-in, and sends dashboard requests the way a page
 * does, through the dashboard's own WebViewClient, reading the answer the page is called with.
 */
final class SocialDashboard {

	static WebView sWeb;
	private static int sGuid;

	static void login() throws Exception {
		StandIn.start();
		StandIn.ConfiguredTitle title = Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup().get();
		waitFor(() -> TitleActivity.loggedIn);
		sWeb = (WebView) new DashboardView(title).findViewById(R.id.WebView01);
	}

	/** Sends garbevan://native/<path> as a page does; returns the callback id. */
	static String send(String path) {
		String guid = "t" + (++sGuid);
		shadowOf(sWeb).getWebViewClient().shouldOverrideUrlLoading(sWeb,
				"garbevan://native/" + path + (path.contains("?") ? "&" : "?") + "guid=" + guid);
		return guid;
	}

	/** Sends garbevan://native/<path> and returns the answer handed to the page. */
	static JSONObject ask(String path) throws Exception {
		String guid = send(path);
		String mark = "$.parseJSON(\"" + guid + "\")";
		waitFor(() -> String.valueOf(shadowOf(sWeb).getLastLoadedUrl()).contains(mark));
		String js = shadowOf(sWeb).getLastLoadedUrl();
		String body = js.substring(js.indexOf("),$.parseJSON(\"") + 15, js.length() - 3);
		return new JSONObject(body.replace("\\\"", "\"").replace("\\\\", "\\"));
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
