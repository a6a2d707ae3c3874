package com.garbevan.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.R;
import com.garbevan.StandIn;

import org.robolectric.Robolectric;

/**
 * Test helper: logs the game in against the stand-in, runs the dashboard activities the SDK starts,
 * and plays the page's part of the native bridge (the script of src/main/webui/garbevan.js).
 */
final class DashboardDriver {

	static void idle() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(50);
	}

	static StandIn.ConfiguredTitle login() throws Exception {
		return login(StandIn.ConfiguredTitle.class);
	}

	static <T extends StandIn.ConfiguredTitle> T login(Class<T> game) throws Exception {
		StandIn.start();
		T title = Robolectric.buildActivity(game).setup().get();
		for (int i = 0; i < 300 && !TitleActivity.loggedIn; i++) idle();
		assertTrue(TitleActivity.loggedIn);
		return title;
	}

	/** Runs the dashboard that from started, and first the UI update when the dashboard asks for one. */
	static DashboardActivity open(Activity from) throws Exception {
		DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
		Intent update = shadowOf(dashboard).getNextStartedActivity();
		if (update != null) {
			UpdateDashboardActivity updater = Robolectric.buildActivity(UpdateDashboardActivity.class, update).setup().get();
			for (int i = 0; i < 300 && !updater.isFinishing(); i++) idle();
			shadowOf(dashboard).receiveResult(update, shadowOf(updater).getResultCode(), shadowOf(updater).getResultIntent());
		}
		return dashboard;
	}

	static WebView webView(DashboardActivity dashboard) {
		return (WebView) ((ViewGroup) dashboard.findViewById(R.id.WebView01)).getChildAt(0).findViewById(R.id.WebView01);
	}

	/**
	 * The page navigates to garbevan://native/request; returns the reply the page is then handed
	 * (javascript:GarbevanConnect._postMessage($.parseJSON("guid"),$.parseJSON("reply"))), or null
	 * when none comes within waits. A real WebView keeps its page URL across javascript: loads,
	 * Robolectric's does not, so the page URL is loaded back after a reply.
	 */
	static String ask(WebView webView, String request, int waits) throws Exception {
		String page = shadowOf(webView).getLastLoadedUrl();
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "garbevan://native/" + request);
		return answer(webView, page, waits);
	}

	/** The reply handed to the page after it showed page, as ask gives it. */
	static String answer(WebView webView, String page, int waits) throws Exception {
		for (int i = 0; i < waits && page == shadowOf(webView).getLastLoadedUrl(); i++) idle();
		String js = shadowOf(webView).getLastLoadedUrl();
		if (js == page || !js.startsWith("javascript:GarbevanConnect._postMessage(")) return null;
		webView.loadUrl(page);
		StringBuilder reply = new StringBuilder();
		String quoted = js.substring(js.indexOf("),$.parseJSON(\"") + 15, js.length() - 3);
		for (int i = 0; i < quoted.length(); i++) reply.append(quoted.charAt(i) == '\\' ? quoted.charAt(++i) : quoted.charAt(i));
		return reply.toString();
	}

	static String ask(WebView webView, String request) throws Exception {
		return ask(webView, request, 200);
	}
}
