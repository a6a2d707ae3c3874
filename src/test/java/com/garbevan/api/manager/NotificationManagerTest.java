/*
 * Checks the texts that the SDK's notification bar shows on the game activity for four events: a
 * newer version at start, a welcome after a password login, an unlocked achievement, and the grade
 * after a finished match. Calls that report completion go through DONE and are waited on by await,
 * while expectBar polls the bar itself.
 */
package com.garbevan.api.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.garbevan.Garbevan;
import com.garbevan.GarbevanController;
import com.garbevan.GameSet;
import com.garbevan.R;
import com.garbevan.Room;
import com.garbevan.StandIn;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationManagerTest {

	/**
	 * A one-element array, so the anonymous room listener can hand the created room's id to the
	 * test.
	 */
	private static final String[] sRoom = {null};
	/**
	 * Set by DONE and cleared by await, so each await waits for a completion after the previous
	 * one.
	 */
	private static boolean sDone;

	/** Advances the clock until the bar on the game activity reads title|message|label. */
	private static void expectBar(Activity game, String bar) throws InterruptedException {
		String seen = null;
		// At most 150 steps of 100 ms, 15 s of the looper's clock. An empty label still leaves a
		// trailing bar, as in "Signed in|Welcome, Yamada|".
		for (int i = 0; i < 150 && !bar.equals(seen); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
			seen = ((TextView) game.findViewById(R.id.TextView01)).getText() + "|" + ((TextView) game.findViewById(R.id.TextView02)).getText()
					+ "|" + ((TextView) game.findViewById(R.id.TextView03)).getText();
		}
		assertEquals(bar, seen);
	}

	private static void await() throws InterruptedException {
		for (int i = 0; i < 150 && !sDone; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(30);
		}
		assertTrue(sDone);
		sDone = false;
	}

	private static final ManagerListener DONE = new NullManagerListener(false) {
		@Override
		public void onComplete() {
			sDone = true;
		}
	};

	/** New version, login welcome (not for a guest), achievement unlocked, grade after a match. */
	@Test
	public void showsEachNotificationOnTheGameActivity() throws Exception {
		StandIn.start();
		Activity game = Robolectric.buildActivity(StandIn.OldTitle.class).setup().get();
		expectBar(game, "Version 1.0 is available|Tap here to get the new version|");

		// The guest got no welcome; once secured, a login by password does.
		GarbevanController controller = GarbevanController.getInstance();
		controller.getUserManager().secure("Yamada", "yamada@example.com", "secret1", null, new NullUserManagerListener(DONE));
		await();
		controller.switchUserByGarbevan("Yamada", "secret1", new NullSessionManagerListener());
		expectBar(game, "Signed in|Welcome, Yamada|");

		Garbevan.unlockAchievement(3);
		expectBar(game, "Chapter 3|Clear chapter 3|10");

		controller.getRoomManager().create(true, 2, "room", "all", 1, new NullRoomManagerListener(DONE) {
			@Override
			public void onRoomCreateSuccess(Room room) {
				sRoom[0] = room.getRoomId();
				super.onRoomCreateSuccess(room);
			}
		});
		await();
		controller.getMatchManager().start(sRoom[0], new NullMatchManagerListener(DONE));
		await();
		GameSet result = new GameSet();
		result.setGradePoint("Yamada", 15);
		// Finishes with a plain listener; the outcome is read from the bar only.
		controller.getMatchManager().finish(sRoom[0], result, new NullMatchManagerListener());
		expectBar(game, "Private|+15 grade points (15)|");
	}
}
