package com.garbevan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.elroria.findtheasanuma.TitleActivity;

import garbevan.standin.GarbevanServer;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the game's title screen logged in on the stand-in, on a device that has an id and
 * no Market app to bind.
 */
public final class StandInLogin {

	public static GarbevanServer server;

	public static StandIn.ConfiguredTitle login() throws IOException {
		server = StandIn.start();
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		StandIn.ConfiguredTitle title = Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup().get();
		waitFor(() -> TitleActivity.loggedIn);
		return title;
	}

	/** Runs the main looper (its clock in steps of 50 ms) until done, for at most 15 s. */
	public static void waitFor(BooleanSupplier done) {
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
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
