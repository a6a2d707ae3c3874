package com.garbevan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import com.android.vending.billing.MarketBillingService;

import com.elroria.findtheasanuma.TitleActivity;

import garbevan.standin.GarbevanServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.IOException;

/**
 * Test helper: starts the game server stand-in (stubs/server) once on loopback and points the
 * SDK's settings at it. The host is a setting too (-Dstandin.host, -Dstandin.peer), so that two
 * runs on one machine can keep apart. Tests keep to one Robolectric sandbox (no other @Config or
 * graphics mode), since the server and its fixed TCP/UDP port live in the sandbox's classes.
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
		Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", MarketBillingService.class.getName()),
				Robolectric.setupService(MarketBillingService.class).onBind(null));
		return sServer;
	}

	/** The game's title screen, handed a Config for the stand-in as the SDK's caller would. */
	public static class ConfiguredTitle extends TitleActivity {
		@Override
		protected Config getGameConfig() {
			super.getGameConfig();
			return new Config(this, KEY, SECRET, "山田三等兵", null);
		}
	}
}
