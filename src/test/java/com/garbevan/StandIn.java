package com.garbevan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;

import com.android.vending.billing.MarketBillingService;

import com.elroria.findtheasanuma.TitleActivity;

import garbevan.standin.GarbevanServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * Test helper: starts the game server stand-in (stubs/server) once on loopback and points the
 * SDK's settings at it. The host is a setting too (-Dstandin.host, -Dstandin.peer), so that two
 * runs on one machine can keep apart. Tests keep to one Robolectric sandbox (no other @Config or
 * graphics mode), since the server and its fixed TCP/UDP port live in the sandbox's classes. It
 * also binds the Market billing stand-in (stubs/sdk), which Robolectric reaches only when told.
 */
public final class StandIn {
	public static final String HOST = System.getProperty("standin.host", "127.0.0.2");
	public static final String PEER = System.getProperty("standin.peer", "127.0.0.3");
	/** The game's key and secret in stubs/server/garbevan-data.json. */
	public static final String KEY = "standin-game-key";
	public static final String SECRET = "standin-game-secret";

	public static final String DEVICE_ID = "standin-device-1";

	private static GarbevanServer sServer;

	public static synchronized GarbevanServer start() throws IOException {
		if (sServer == null) {
			sServer = GarbevanServer.start(HOST, 0, InternalSettings.TCP_BACKCHANNEL_PORT, InternalSettings.UDP_PRIMARY_PORT,
					PEER, new File("stubs/server/garbevan-data.json"), new File("src/main/webui"));
		}
		InternalSettings.mEndpointBase = sServer.endpointBase();
		InternalSettings.mPrimaryHost = HOST;
		InternalSettings.mSecondaryHost = HOST;
		InternalSettings.mTwitterApiBase = sServer.twitterBase();
		InternalSettings.mFacebookGraphBase = sServer.graphBase();
		// The phone's part, which Robolectric's device lacks: its own id (the SDK logs in by it) and
		// the Market app, here the billing stand-in, answering the SDK's bind.
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()),
				Robolectric.setupService(MarketBillingService.class).onBind(null));
		return sServer;
	}

	/** Idles the main looper, as the phone would, until done() or 20 s have passed. */
	public static void await(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts the game on a device with an id and waits for the SDK's login (a guest). */
	public static GarbevanController login(String device) throws Exception {
		start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		Robolectric.buildActivity(ConfiguredTitle.class).setup();
		await(() -> TitleActivity.loggedIn);
		return GarbevanController.getInstance();
	}

	/** Registers the guest (user/secure) and switches to that account, as the dashboard does. */
	public static GarbevanController register(final GarbevanController c, String name) throws Exception {
		final boolean[] secured = {false};
		c.getUserManager().secure(name, name + "@example.com", "pw-" + name, null, new NullUserManagerListener() {
			@Override
			public void onComplete() {
				secured[0] = true;
			}
		});
		await(() -> secured[0]);
		c.switchUserByGarbevan(name, "pw-" + name, new NullSessionManagerListener());
		await(() -> !c.isGuest() && GarbevanCore.getInstance().hasActiveSession());
		return c;
	}

	/** The game's title screen, handed a Config for the stand-in as the SDK's caller would. */
	public static class ConfiguredTitle extends TitleActivity {
		@Override
		protected Config getGameConfig() {
			super.getGameConfig();
			return new Config(this, KEY, SECRET, "山田三等兵", null);
		}
	}

	/** The game at an older version (0.9) than the one the stand-in's game reports (1.0). */
	public static class OldTitle extends ConfiguredTitle {
		@Override
		protected Config getGameConfig() {
			Config config = super.getGameConfig();
			config.mGameVersion = "0.9";
			return config;
		}
	}
}
