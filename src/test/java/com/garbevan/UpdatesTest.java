package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.api.manager.NotificationManager;
import com.garbevan.api.util.Preferences;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import garbevan.standin.GarbevanServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdatesTest {

	/**
	 * The market search for the game's package, which both the bar and the dialog must open.
	 */
	private static final String MARKET = "market://search?q=pname:com.elroria.findtheasanuma";

	@Test
	public void newerVersionIsNotifiedAndTooOldVersionIsSentToTheMarket() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GarbevanServer server = StandIn.start();
		ActivityController<StandIn.OldTitle> game = StandInLogin.login(StandIn.OldTitle.class);

		// The server's game is newer than this one: its notification leads to the market.
		NotificationManager notifications = GarbevanController.getInstance().getNotificationManager();
		String version = app.getString(R.string.PN_UI_New_version_available, "1.0");
		TextView shown = (TextView) notifications.mNotificationView.findViewById(R.id.TextView01);
		// The bar's text is set asynchronously, so the test polls it until it reads the formatted
		// version string.
		StandInLogin.waitFor(() -> version.equals(shown.getText().toString()));
		notifications.mNotificationPanel.performClick();
		assertEquals(MARKET, shadowOf(app).getNextStartedActivity().getDataString());

		// While the game is in the background the server ends its session and refuses this version:
		// back in front, the next session asks for an update.
		game.pause().stop();
		// Advances the main looper's clock by 6 s while the game is stopped, letting delayed steps
		// due in that time run before the server changes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		server.minVersion = "1.0";
		HttpURLConnection delete = (HttpURLConnection) new URL(server.endpointBase() + "/session/delete?session="
				+ GarbevanController.getSessionID()).openConnection();
		delete.setRequestMethod("POST");
		assertEquals(200, delete.getResponseCode());
		game.start().resume();
		StandInLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GarbevanAlertDialog && ShadowDialog.getLatestDialog().isShowing());
		GarbevanAlertDialog dialog = (GarbevanAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.PN_UI_Click_here_to_get_new_version),
				((TextView) dialog.findViewById(R.id.TextView01)).getText().toString());
		assertTrue(GarbevanController.getInstance().isShowingUpdateDialog());
		dialog.getOkButton().performClick();
		// Runs the work that the OK click posted to the main looper before the started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(MARKET, market.getDataString());
		assertTrue(Preferences.getUpdateStateFlag(app));
		assertFalse(GarbevanController.getInstance().isShowingUpdateDialog());
	}
}
