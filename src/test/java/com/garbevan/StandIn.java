package com.garbevan;

import android.provider.Settings;

import com.elroria.findtheasanuma.TitleActivity;

import garbevan.standin.GarbevanServer;

import org.robolectric.RuntimeEnvironment;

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
					PEER, new File("stubs/server/garbevan-data.json"), null);
		}
		InternalSettings.mEndpointBase = sServer.endpointBase();
		InternalSettings.mPrimaryHost = HOST;
		InternalSettings.mSecondaryHost = HOST;
		InternalSettings.mTwitterApiBase = sServer.twitterBase();
		InternalSettings.mFacebookGraphBase = sServer.graphBase();
		// the phone's own id, which Robolectric's device leaves unset: the SDK logs in by it
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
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
