/*
 * Logs in, opens the dashboard on the achievements page, and marks that page as unreadable offline
 * through a handshake. It then drops the server's TCP back channels and idles until a toast
 * appears. The toast must carry the disconnected message, and the web view must have loaded the
 * home screen URL.
 */
package com.garbevan.ui;

import static com.garbevan.ui.DashboardDriver.ask;
import static com.garbevan.ui.DashboardDriver.idle;
import static com.garbevan.ui.DashboardDriver.login;
import static com.garbevan.ui.DashboardDriver.open;
import static com.garbevan.ui.DashboardDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.StandIn;
import com.garbevan.api.networklmpl.http.ScreenURLs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusListenerTest {

	/** The server drops the TCP back channel while a page that cannot be read offline is open. */
	@Test
	public void lostBackChannelTakesTheDashboardHome() throws Exception {
		StandIn.ConfiguredTitle title = login();
		title.launchDashboardDelegate(ScreenURLs.getAchievementsScreenURL());
		DashboardActivity dashboard = open(title);
		WebView web = webView(dashboard);
		// offline_readable=false is what makes losing the connection send this page home.
		ask(web, "application/handshake?guid=1&offline_readable=false");
		StandIn.start().dropBackChannels();
		// Idling stops after 300 rounds, or sooner if a toast shows up.
		for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) idle();
		assertEquals(dashboard.getString(R.string.PN_UI_NETWORKERROR_disconnected_from_server), ShadowToast.getTextOfLatestToast());
		assertEquals(GarbevanController.getInstance().getWebUiResourceUpdateManager().getHomeScreenUrl(), shadowOf(web).getLastLoadedUrl());
	}
}
