package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ImageButton;

import com.garbevan.api.manager.SplashBroadcastReceiver;
import com.garbevan.api.util.Preferences;
import com.garbevan.ui.parts.SplashDialog;

import garbevan.standin.GarbevanServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashAdsTest {

	/**
	 * Waits until the newest dialog is a showing SplashDialog, then asserts that its image button
	 * holds a drawable, so the picture has loaded and not just the dialog.
	 */
	private static SplashDialog shownSplash() {
		StandInLogin.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SplashDialog && ShadowDialog.getLatestDialog().isShowing());
		SplashDialog dialog = (SplashDialog) ShadowDialog.getLatestDialog();
		assertNotNull(((ImageButton) dialog.findViewById(R.id.splash_imageButton)).getDrawable());
		return dialog;
	}

	@Test
	public void splashAtStartAndSubmarineSplashThroughAlarmNotificationAndLink() throws Exception {
		GarbevanServer server = StandIn.start();
		StandInLogin.login(StandIn.ConfiguredTitle.class);
		Application app = RuntimeEnvironment.getApplication();
		// At start: the one active splash (1), with its picture from the stand-in; its button closes it.
		Dialog start = shownSplash();
		// Exactly one display report for splash 1; a second report from the same showing would
		// fail this.
		StandInLogin.waitFor(() -> server.splashPings(1, "displayed") == 1);
		start.findViewById(R.id.splash_dissmissButton).performClick();
		assertFalse(start.isShowing());

		// The submarine splash (2) waits for its start time in the AlarmManager.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		// The alarm's trigger time must equal the start time of the second cached splash (index
		// 1); sending its operation plays the system at that time.
		assertEquals(Preferences.getAllSplashes(app).get(1).getStartAtToDate().getTime(), alarm.getTriggerAtMs());
		alarm.operation.send();
		// The notification's id is the splash id, 2, as in the second test.
		StandInLogin.waitFor(() -> shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2) != null);
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(2);
		assertEquals("New stages", notification.tickerText.toString());
		assertEquals("New stages", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()));

		// A tap on it opens SplashActivity, which takes the game key back from the intent.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		// Built from the intent saved in the notification's PendingIntent, as a tap would start
		// it; setup() runs the activity up to resumed.
		SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, open).setup().get();
		assertEquals(StandIn.KEY, activity.getGameConfig().getGameKey());
		assertEquals(StandIn.SECRET, activity.getGameConfig().getGameSecret());
		Dialog dialog = shownSplash();
		StandInLogin.waitFor(() -> server.splashPings(2, "displayed") == 1);

		// A touch on the picture opens the link and reports the visit; the activity closes.
		dialog.findViewById(R.id.splash_imageButton).performClick();
		StandInLogin.waitFor(() -> server.splashPings(2, "visited") == 1);
		assertTrue(activity.isFinishing());
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://search?q=pname:com.elroria.findtheasanuma", market.getDataString());

		// A notification whose splash the cache no longer holds only closes the activity.
		open.putExtra("splash_id", 99);
		assertTrue(Robolectric.buildActivity(SplashActivity.class, open).setup().get().isFinishing());
		assertEquals(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void eachSplashNotificationOpensItsOwnSplash() {
		Application app = RuntimeEnvironment.getApplication();
		for (int id = 2; id <= 3; id++) {
			// Calls the receiver directly, as the alarm would, for splashes 2 and 3 back to back.
			new SplashBroadcastReceiver().onReceive(app, new Intent().putExtra("splash_id", id).putExtra("text", "Splash " + id));
		}
		Notification second = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3);
		// The later notification must carry its own id, 3, in its content intent, not the 2 sent
		// just before it.
		assertEquals(3, shadowOf(second.contentIntent).getSavedIntent().getIntExtra("splash_id", -1));
	}

	/** A splash whose picture cannot be loaded closes its loading dialog instead of waiting for good. */
	@Test
	public void splashWithoutItsPictureClosesTheLoadingDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new SplashDialog(activity, new Splash(1, 9, 1, 0, null, null, "http://" + StandIn.HOST + ":1/none.png", null, "", false, false), null).show();
		// Right after show() the newest dialog is the loading dialog, not the splash; it must
		// close on its own within the wait.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		StandInLogin.waitFor(() -> !loading.isShowing());
	}
}
