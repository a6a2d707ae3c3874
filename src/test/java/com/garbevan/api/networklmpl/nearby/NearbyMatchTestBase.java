package com.garbevan.api.networklmpl.nearby;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.elroria.findtheasanuma.TitleActivity;
import com.garbevan.GameSessionListener;
import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.StandIn;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;
import com.garbevan.ui.NativeRequest;
import com.garbevan.ui.NativeRequestController;
import com.garbevan.ui.parts.DashboardView;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

/**
 * A logged-in SDK (the game's title screen handed a Config for the stand-in server) with the
 * match type set to local through the dashboard's /match/set_match_type. The other device is
 * played by the test on the far end of a shadow RFCOMM socket, in the wire format of
 * BluetoothPacket: one JVM holds one Bluetooth adapter and so one device address.
 */
public abstract class NearbyMatchTestBase {
	static final String ME = "AA:AA:AA:AA:AA:01";
	static final String OTHER = "BB:BB:BB:BB:BB:02";
	static final String ROOM_DEVICE_NAME = "Garbevan:LID 1:RName abc";

	/** Scripts the SDK runs in the dashboard, and the calls it makes on the game and dashboard. */
	final List<String> js = new CopyOnWriteArrayList<String>();
	final List<String> events = new CopyOnWriteArrayList<String>();
	TitleActivity activity;
	BluetoothDevice other;
	private DashboardView dashboard;
	private NativeRequestController dashboardController;
	private BluetoothSocket farEnd;

	@Before
	public void logInWithLocalMatch() throws Exception {
		StandIn.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		shadowOf(adapter).setAddress(ME);
		adapter.setName("Phone");
		activity = Robolectric.buildActivity(StandIn.ConfiguredTitle.class).setup().get();
		idleUntil(() -> TitleActivity.loggedIn, 20000);
		dashboard = new DashboardView(activity) {
			@Override
			public void loadUrl(String url) {
				js.add(url);
			}
		};
		dashboardController = recorder(NativeRequestController.class);
		GarbevanController.getInstance().setGameSessionListener(recorder(GameSessionListener.class));
		request("match/set_match_type?match_type=local");
		other = ShadowBluetoothDevice.newInstance(OTHER);
		shadowOf(other).setName(ROOM_DEVICE_NAME);
	}

	/** Runs a dashboard request, as DashboardView does for a garbevan:// URL. */
	final void request(String path) {
		new NativeRequest("garbevan://native/" + path + "&guid=cb", dashboardController, dashboard).run();
	}

	/** Taps OK on the pairing hint that NearbyManager shows while no Garbevan device is bonded. */
	final void tapPairingHintOk() throws Exception {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
		((GarbevanAlertDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
	}

	final void connectFarEnd(BluetoothSocket socket) {
		farEnd = socket;
	}

	final void send(PacketType type, String data) throws Exception {
		BluetoothPacket p = new BluetoothPacket();
		p.setPacketType(type);
		p.setAddress(OTHER);
		p.setData(data == null ? null : data.getBytes());
		ShadowBluetoothSocket s = shadowOf(farEnd);
		s.getInputStreamFeeder().write(p.unpack());
		s.getInputStreamFeeder().flush();
	}

	/**
	 * The next packet the SDK sends to the far end. One read is one packet, as SocketReader takes
	 * it; heartbeats that came along in front are skipped.
	 */
	final BluetoothPacket receive() throws Exception {
		InputStream in = shadowOf(farEnd).getOutputStreamSink();
		byte[] buf = new byte[9216];
		while (true) {
			idleUntil(() -> in.available() > 0, 10000);
			assertTrue("the SDK sent nothing", in.available() > 0);
			for (int n = in.read(buf), at = 0; at < n; at += 4 + OTHER.length()) {
				BluetoothPacket p = BluetoothPacket.pack(buf, at, n);
				if (p.getPacketType() != PacketType.TYPE_PING) {
					return p;
				}
			}
		}
	}

	final boolean saw(String event) {
		for (String e : events) {
			if (e.startsWith(event)) {
				return true;
			}
		}
		return false;
	}

	static void idleUntil(Callable<Boolean> done, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T recorder(Class<T> type) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (proxy, method, args) -> {
			StringBuilder sb = new StringBuilder(method.getName());
			for (Object a : args == null ? new Object[0] : args) {
				sb.append(' ').append(a instanceof byte[] ? new String((byte[]) a)
						: a instanceof Peer ? ((Peer) a).getUser().getUsername() : String.valueOf(a));
			}
			events.add(sb.toString());
			return null;
		});
	}
}
