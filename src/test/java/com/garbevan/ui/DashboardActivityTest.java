package com.garbevan.ui;

import static com.garbevan.ui.DashboardDriver.ask;
import static com.garbevan.ui.DashboardDriver.login;
import static com.garbevan.ui.DashboardDriver.open;
import static com.garbevan.ui.DashboardDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.garbevan.GarbevanController;
import com.garbevan.SignedInPlayer;
import com.garbevan.StandIn;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.manager.WebUiResourceUpdateManagerListener;
import com.garbevan.api.networklmpl.http.ScreenURLs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

	/** Privacy policy first, then registration with the pended page, then each screen and its header buttons. */
	@Test
	public void opensEachScreenFromTheInstalledAndUpdatedUi() throws Exception {
		StandIn.ConfiguredTitle title = login();
		String items = GarbevanController.getInstance().getWebUiResourceUpdateManager().getResourceDirectory();

		// Not agreed yet: the privacy policy opens without header; the UI is extracted from the
		// raw zip, then updated from the stand-in's manifest.
		title.launchDashboardDelegate(ScreenURLs.getAchievementsScreenURL());
		DashboardActivity dashboard = open(title);
		WebView web = webView(dashboard);
		assertEquals(ScreenURLs.getPrivacyPolicyScreenURL(), shadowOf(web).getLastLoadedUrl());
		assertNull(dashboard.findViewById(com.garbevan.R.id.Dashboard_LinearLayout02));
		assertTrue(new File(items, "theme/theme.css").isFile());
		String manifest = new String(Files.readAllBytes(new File(items, "manifest").toPath()));
		assertTrue(manifest, manifest.contains("privacy_policy.html?"));
		assertTrue(ask(web, "agreement/show?guid=1").contains("\"created_at\":\"2011-06-01T00:00:00Z\""));
		assertEquals("{\"status\":\"ok\"}", ask(web, "application/respond_to_agreement?guid=2&is_agreed=true"));
		ask(web, "dashboard/close?guid=3");
		assertTrue(dashboard.isFinishing());

		// Agreed, but a guest: registration carries the asked page on.
		title.launchDashboardDelegate(ScreenURLs.getAchievementsScreenURL());
		dashboard = open(title);
		web = webView(dashboard);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(ScreenURLs.getRegistrationScreenURL() + "?dashboard_pended_url=file%3A%2F%2F"));
		assertTrue(ask(web, "user/update?guid=4&username=Yamada").contains("\"username\":\"Yamada\""));
		// The server agrees, so the next start on this phone logs in as the registered player.
		assertFalse(SignedInPlayer.server("/user/show").getJSONObject("user").getBoolean("is_guest"));
		ask(web, "dashboard/go_to_pended_page?from=startup", 5);
		assertEquals(ScreenURLs.getAchievementsScreenURL(), shadowOf(web).getLastLoadedUrl());

		String[] screens = {ScreenURLs.getHomeScreenURL(), ScreenURLs.getLeaderboardsScreenURL(), ScreenURLs.getSettingsScreenURL(),
				ScreenURLs.getNetworkMatchScreenURL(), ScreenURLs.getInLobbyScreenURL()};
		for (String screen : screens) {
			assertTrue(new File(screen.substring(7)).isFile());
			title.launchDashboardDelegate(screen);
			dashboard = open(title);
			assertEquals(screen, shadowOf(webView(dashboard)).getLastLoadedUrl());
		}

		// Header buttons of the in-lobby page, after its handshake: home and back allowed, then
		// the page disables them all; close shuts the dashboard.
		web = webView(dashboard);
		assertTrue(ask(web, "application/handshake?guid=5&offline_readable=true").contains("\"is_logged_in\":\"true\""));
		shadowOf(web).setCanGoBack(true);
		assertTrue(dashboard.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(shadowOf(web).getLastLoadedUrl().contains("history.back(-1)"));
		web.loadUrl(ScreenURLs.getInLobbyScreenURL());
		ask(web, "application/handshake?guid=6&disabled_header_buttons=all");
		dashboard.onHomeClick(null);
		dashboard.onDismissClick(null);
		assertEquals(ScreenURLs.getInLobbyScreenURL(), shadowOf(web).getLastLoadedUrl());
		assertFalse(dashboard.isFinishing());
		ask(web, "application/handshake?guid=7");
		dashboard.onHomeClick(null);
		assertEquals(ScreenURLs.getHomeScreenURL(), shadowOf(web).getLastLoadedUrl());
		dashboard.onDismissClick(null);
		assertTrue(dashboard.isFinishing());

		// A new install from the zip holds the manifest, so the server's compares file by file
		// and nothing is left to download.
		String manifestUrl = GarbevanController.getInstance().getCurrentGame().getManifestUrl();
		WebUiResourceUpdateManager installed = GarbevanController.getInstance().getWebUiResourceUpdateManager();
		WebUiResourceUpdateManager.deleteRootDirectory();
		installed.automaticUpdateWithManifestUrl(true);
		StandIn.await(() -> !installed.isUpdating());
		final List[] toDownload = {null};
		installed.checkIfUpdateAvaiableWithManifestUrl(manifestUrl, new WebUiResourceUpdateManagerListener() {
			@Override
			public void onAvailable(List resources, String manifest) {
				toDownload[0] = resources;
			}
		});
		StandIn.await(() -> toDownload[0] != null);
		assertEquals(0, toDownload[0].size());

		// An update started before any manifest check has finished (as when the login's check
		// failed and its retry comes later) waits for the check that comes after it, then ends
		// well with nothing to download.
		final int[] updated = {0};
		WebUiResourceUpdateManagerListener updates = new WebUiResourceUpdateManagerListener() {
			@Override
			public void onSuccess() {
				updated[0]++;
			}
		};
		WebUiResourceUpdateManager unchecked = new WebUiResourceUpdateManager();
		unchecked.setUpdateResourceListener(updates);
		unchecked.automaticUpdateWithManifestUrl(false);
		unchecked.checkIfUpdateAvaiableWithManifestUrl(manifestUrl, null);
		StandIn.await(() -> !unchecked.isUpdating());
		assertEquals(1, updated[0]);

		// A check whose answer waits on the main thread while an update starts: the update waits
		// on its latch, the answer comes first, and the update still gets it.
		WebUiResourceUpdateManager late = new WebUiResourceUpdateManager();
		late.setUpdateResourceListener(updates);
		shadowOf(Looper.getMainLooper()).idle();
		late.checkIfUpdateAvaiableWithManifestUrl(manifestUrl, null);
		while (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
		late.automaticUpdateWithManifestUrl(false);
		while (Thread.getAllStackTraces().values().stream().map(Arrays::toString)
				.noneMatch(stack -> stack.contains("CountDownLatch.await") && stack.contains("UpdateResourcesTask"))) Thread.sleep(10);
		StandIn.await(() -> !late.isUpdating());
		assertEquals(2, updated[0]);
	}
}
