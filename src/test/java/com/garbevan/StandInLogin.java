package com.garbevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elroria.findtheasanuma.TitleActivity;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the game's title screen logged in on the stand-in, with the main looper's clock
 * running, so that the SDK's delayed steps (retries, notifications, pauses) take place.
 */
public final class StandInLogin {

	public static <T extends StandIn.ConfiguredTitle> ActivityController<T> login(Class<T> activity) throws IOException {
		StandIn.start();
		ActivityController<T> title = Robolectric.buildActivity(activity).setup();
		waitFor(() -> TitleActivity.loggedIn);
		return title;
	}

	/** Runs the main looper (its clock in steps of 50 ms) until done, for at most 30 s of its clock. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		assertTrue(done.getAsBoolean());
	}
}
