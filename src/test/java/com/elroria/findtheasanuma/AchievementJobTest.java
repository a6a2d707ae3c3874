/*
 * Runs the app under Robolectric as one scenario: a guest unlock, registration, a played stage
 * that unlocks an achievement, and a two-way sync. SignedInPlayer supplies the guest start,
 * registration, server queries and waitFor, which the test uses to wait until a condition holds.
 * The asserts check the local store, the user's points, the notification view and the server's
 * unlock list.
 */
package com.elroria.findtheasanuma;

import static com.garbevan.SignedInPlayer.server;
import static com.garbevan.SignedInPlayer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.R;
import com.garbevan.SignedInPlayer;
import com.garbevan.User;
import com.garbevan.api.db.DataSynchronizer;
import com.garbevan.api.db.LocalAchievementDB;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Achievements unlocked on the phone (local store, notification, points) reach the stand-in
 * server, and the sync with the server's list merges both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class AchievementJobTest {

	@Test
	public void unlocksReachTheServerAndTheSyncMergesBothWays() throws Exception {
		TitleActivity title = SignedInPlayer.startAsGuest();
		GarbevanController garbevan = GarbevanController.getInstance();
		LocalAchievementDB local = LocalAchievementDB.getInstance();
		User me = garbevan.getCurrentUser();

		// a guest's unlock stays on the phone
		Garbevan.unlockAchievement(3);
		assertTrue(local.isAchievementUnlocked(3, me.getUserId()));
		// Registering right after the guest unlock does not upload it: 3 stays off the server
		// until the later sync.
		SignedInPlayer.register("sniper");
		assertFalse(serverUnlocks().contains(3));

		// clearing stage 5 (a hit on its target) unlocks achievement 1: notified, counted, sent
		int points = me.getAchievementPoint();
		// Stage 5 starts with 5 bullets, passed as intent extras.
		GameActivity game = Robolectric.buildActivity(GameActivity.class,
				new Intent(title, GameActivity.class).putExtra("stage", 5).putExtra("bullet", 5)).setup().get();
		game.gameView.surfaceCreated((android.view.SurfaceHolder) null);
		// Gives the game 2.5 seconds of real time to run before the shot.
		long end = System.currentTimeMillis() + 2500;
		waitFor(() -> System.currentTimeMillis() > end);
		// Touch points are given on a 320 by 480 grid and scaled to the display; a 640-pixel-wide
		// display gives scaleX 2.0, so x 135 becomes 270.
		double scaleX = game.getWindowManager().getDefaultDisplay().getWidth() / 320.0;
		double scaleY = game.getWindowManager().getDefaultDisplay().getHeight() / 480.0;
		game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, (float) (135 * scaleX), (float) (220 * scaleY), 0));
		// The hit on the target advances the game from stage 5 to 6.
		assertEquals(6, game.gameView.stage);
		waitFor(() -> serverUnlocks().contains(1));
		assertTrue(local.isAchievementUnlocked(1, me.getUserId()));
		// Achievement 1 adds exactly 10 points to the user.
		assertEquals(points + 10, me.getAchievementPoint());
		waitFor(() -> garbevan.getNotificationManager().mNotificationView != null && "Chapter 1".equals(
				((TextView) garbevan.getNotificationManager().mNotificationView.findViewById(R.id.TextView01)).getText().toString()));

		// once unlocked, the same achievement is neither counted nor sent again
		Garbevan.unlockAchievement(1);
		assertEquals(points + 10, me.getAchievementPoint());

		// another device of this user unlocks 2; the sync brings it here and sends 3 there
		server("/achievement/unlock?achievements=2");
		// A one-element array lets the anonymous listener set a flag that the lambda below reads.
		final boolean[] synced = new boolean[1];
		DataSynchronizer.startSynchronization(false, new DataSynchronizer.DataSynchronizerListener() {
			public void onSuccess() { synced[0] = true; }
			public void onFailure(GarbevanError error) {}
		});
		waitFor(() -> synced[0]);
		assertTrue(local.isAchievementUnlocked(2, me.getUserId()));
		waitFor(() -> serverUnlocks().contains(3));
		// The phone ends with achievements 1, 2 and 3 unlocked.
		assertEquals(3, garbevan.getUnlockedAchievements().size());
	}

	/**
	 * Reads the server's unlock list and returns just the achievement ids.
	 */
	private static List<Integer> serverUnlocks() throws Exception {
		JSONArray achievements = server("/achievement/unlocks").getJSONArray("achievements");
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < achievements.length(); i++) {
			ids.add(achievements.getJSONObject(i).getInt("id"));
		}
		return ids;
	}
}
