/*
 * Runs the SDK as the host of a local Bluetooth room while the test plays the member who joins, on
 * the far end of the shadow server socket set up by NearbyMatchTestBase. The first test checks
 * only that creating a room does not fail when a bonded device has no name. The second walks a
 * whole match: the discoverability request, the accept thread, the JOIN to SYNC_ACK handshake,
 * game data both ways, and a LEAVE that ends the match. Each step sends a dashboard request or a
 * packet, then idles the main looper until the recorded scripts (js) or listener calls (events)
 * show the expected reply.
 */
package com.garbevan.api.networklmpl.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;

import com.garbevan.GarbevanController;
import com.garbevan.Session;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;

import java.lang.reflect.Field;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class NearbyHostTest extends NearbyMatchTestBase {

	@Test
	public void hostsARoomWhileABondedDeviceHasNoName() throws Exception {
		// No name is set on this device, unlike other, which the base class names
		// ROOM_DEVICE_NAME.
		BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("CC:CC:CC:CC:CC:03");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(unnamed));
		request("room/create?name=abc&lobby_id=1&max_members=2&on_room_update=onRoomUpdate");
		// The last script carries room_name only when the create request succeeded despite the
		// unnamed bonded device.
		assertTrue(js.get(js.size() - 1).contains("room_name"));
	}

	@Test
	public void hostsARoomAndPlaysWithTheMemberWhoJoins() throws Exception {
		request("room/create?name=abc&lobby_id=1&max_members=2&on_room_update=onRoomUpdate");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertEquals(ROOM_DEVICE_NAME, adapter.getName());
		assertTrue(js.get(js.size() - 1).contains("room_name"));

		// Not discoverable yet: the SDK asks, and hosts once the answer for request code 300 is back.
		tapPairingHintOk();
		ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, asked.intent.getAction());
		assertEquals(300, asked.requestCode);
		NearbyManager host = GarbevanController.getInstance().getNearbyManager();
		// Hosting waits for the discoverability answer, so no accept thread exists yet.
		assertNull(field(host, "acceptThread"));
		// The scan mode is set before the result arrives so the SDK finds the adapter
		// discoverable.
		shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
		// Here 300 is the result code, which Android uses to report the granted discoverable time
		// in seconds; the request code is matched through asked.intent.
		shadowOf(activity).receiveResult(asked.intent, 300, null);
		tapPairingHintOk();
		idleUntil(() -> field(host, "acceptThread") != null, 2000);
		// The accept thread's private serverSocket is read by reflection, which the far end needs
		// in order to connect.
		BluetoothServerSocket server = (BluetoothServerSocket) field(field(host, "acceptThread"), "serverSocket");
		Thread.sleep(10500); // the member comes after the first accept timed out
		// deviceConnected hands the accepting side a socket from other; the test's send and
		// receive then act on that socket's other end.
		connectFarEnd(shadowOf(server).deviceConnected(other));

		// JOIN -> JOIN_ACK with both members; the room is full, so PAIR, PAIR_ACK, SYNC, SYNC_ACK.
		send(PacketType.TYPE_JOIN, "{\"id\":77,\"username\":\"Bob\",\"is_guest\":false}");
		BluetoothPacket ack = receive();
		assertEquals(PacketType.TYPE_JOIN_ACK, ack.getPacketType());
		// The member list holds the host (Guest2) and Bob; because max_members is 2, the room is
		// now full.
		assertEquals(2, new JSONObject(new String(ack.getData())).getJSONArray("members").length());
		// The order of the members is not fixed, so either order is accepted.
		assertTrue(js.contains("javascript:onRoomUpdate({\"status\":\"ok\",\"members\":[\"Guest2\",\"Bob\"]})")
				|| js.contains("javascript:onRoomUpdate({\"status\":\"ok\",\"members\":[\"Bob\",\"Guest2\"]})"));
		request("room/members?");
		// The members answer is passed to the script as an escaped JSON string, so its quotes
		// appear as backslash-quote.
		assertTrue(js.get(js.size() - 1).contains("{\\\"members\\\":[") && js.get(js.size() - 1).contains("Bob"));
		assertEquals(PacketType.TYPE_PAIR, receive().getPacketType());
		send(PacketType.TYPE_PAIR_ACK, null);
		assertEquals(PacketType.TYPE_SYNC, receive().getPacketType());
		send(PacketType.TYPE_SYNC_ACK, null);
		// The host answers the member's SYNC_ACK with a SYNC_ACK of its own before it starts the
		// game.
		assertEquals(PacketType.TYPE_SYNC_ACK, receive().getPacketType());
		idleUntil(() -> saw("onStart"), 10000);
		assertTrue(saw("onStart") && saw("dismissDashboard"));
		assertEquals("Phone", adapter.getName());

		// Game data both ways.
		assertTrue(host.send("hello".getBytes(), Session.ConnectionType.Reliable));
		BluetoothPacket data = receive();
		assertEquals(PacketType.TYPE_DATA, data.getPacketType());
		// A data packet from the host carries the host's own address, ME.
		assertEquals(ME, data.getAddress());
		assertEquals("hello", new String(data.getData()));
		send(PacketType.TYPE_DATA, "hi");
		idleUntil(() -> saw("onReceive"), 5000);
		// The recorder writes the method name followed by the NearbyManager, the bytes as text,
		// and the Peer as its username.
		assertTrue(events.contains("onReceive " + host + " hi Bob"));

		// The member leaves during the match: it ends and the session closes.
		send(PacketType.TYPE_LEAVE, null);
		idleUntil(() -> saw("onGameSessionClosed"), 5000);
		assertTrue(saw("onMatchFinished") && saw("onGameSessionClosed"));
		// Once the member leaves, the host keeps no member sockets.
		assertTrue(host.getMemberSocks().isEmpty());
	}

	/**
	 * getDeclaredField searches only the runtime class, so a field declared in a superclass throws
	 * NoSuchFieldException.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
