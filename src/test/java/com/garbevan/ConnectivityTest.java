/*
 * Checks that network changes reach the game. A Title subclass records each device-state callback
 * and counts offline notices in static fields, which the test thread polls. The first test
 * switches the active network through ShadowConnectivityManager and CONNECTIVITY_ACTION
 * broadcasts, records a funnel step while offline, then has the server drop its back channels. It
 * waits for the session and that step to come back. The second test builds a DeviceNetworkManager
 * directly and toggles Wi-Fi.
 */
package com.garbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.api.manager.DeviceNetworkManager;

import garbevan.standin.GarbevanServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

	/** The game's title screen, hearing the network device change. */
	public static class Title extends StandIn.ConfiguredTitle {
		/**
		 * Appended on each callback and read by the test through waitFor; the expected sizes 1, 2
		 * and 3 count one entry per change heard.
		 */
		static final List<Boolean> sDeviceStates = new ArrayList<Boolean>();
		static int sOfflines;

		@Override
		protected Config getGameConfig() {
			return super.getGameConfig();
		}

		@Override
		public void onDeviceStateChange(boolean available) {
			sDeviceStates.add(available);
		}

		@Override
		protected void onUserDidBecomeOffline() {
			sOfflines++;
		}
	}

	@Test
	public void networkChangesAndALostBackChannelReachTheGame() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		GarbevanServer server = StandIn.start();
		StandInLogin.login(Title.class);
		GarbevanController controller = GarbevanController.getInstance();
		ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
		// Kept so the original network can be restored after the offline step.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		assertEquals(Arrays.asList(true), Title.sDeviceStates);

		// Offline: the game hears it, and a funnel step waits unsent.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast delivery is not immediate, so the test polls for the second entry before
		// reading it.
		StandInLogin.waitFor(() -> Title.sDeviceStates.size() == 2);
		assertEquals(false, Title.sDeviceStates.get(1));
		// trackFunnel returns true even offline; the step is kept for the current user instead of
		// being sent.
		assertTrue(controller.trackFunnel("offline_step"));
		shadowOf(connectivity).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		StandInLogin.waitFor(() -> Title.sDeviceStates.size() == 3);
		assertEquals(true, Title.sDeviceStates.get(2));
		// Coming back online alone does not send it: the server has no steps, and the user still
		// lists it as unsent.
		assertTrue(server.funnelSteps().isEmpty());
		assertEquals(Arrays.asList("offline_step"), controller.getCurrentUser().getUnsentFunnelSteps(app));

		// The server drops the TCP back channel: the game hears the session lost; it comes back,
		// and the step kept offline goes out with it.
		server.dropBackChannels();
		// Order matters: the offline notice is counted, the session becomes active again, and only
		// then does the server get the kept step.
		StandInLogin.waitFor(() -> Title.sOfflines == 1);
		StandInLogin.waitFor(() -> GarbevanCore.getInstance().hasActiveSession());
		StandInLogin.waitFor(() -> server.funnelSteps().size() == 1);
	}

	@Test
	public void deviceNetworkManagerFollowsWifi() {
		Application app = RuntimeEnvironment.getApplication();
		WifiManager wifi = app.getSystemService(WifiManager.class);
		// Wi-Fi is off before the manager is built, so the first value recorded is false.
		wifi.setWifiEnabled(false);
		List<Boolean> states = new ArrayList<Boolean>();
		// The callback records true only when the network is available and on Wi-Fi.
		new DeviceNetworkManager(app, (available, isWifi) -> states.add(available && isWifi));
		wifi.setWifiEnabled(true);
		app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, true), states);
		// Turned off: no scan comes, the state change is heard.
		wifi.setWifiEnabled(false);
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, true, false), states);
	}
}
