/*
 * Runs the SDK as a member that finds a host's room over Bluetooth discovery and joins it, with
 * the test playing the host on the far end of an RFCOMM socket. Found devices are filtered by the
 * lobby id in their names. The first join fails on a closed socket, and the second gets through
 * JOIN/JOIN_ACK, PAIR and SYNC to the game start. Game data then passes both ways, and the member
 * drops the host by heartbeat once the test stops sending.
 */
package com.garbevan.api.networklmpl.nearby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.garbevan.GarbevanController;
import com.garbevan.Session;
import com.garbevan.api.networklmpl.bluetooth.BluetoothPacket;
import com.garbevan.api.networklmpl.bluetooth.PacketType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

@RunWith(RobolectricTestRunner.class)
public class NearbyJoinTest extends NearbyMatchTestBase {

	@Test
	public void findsARoomJoinsItPlaysAndDropsTheHostWhenItFallsSilent() throws Exception {
		request("room/find?lobby_id=1&on_rooms_update=onRoomsUpdate");
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
		// Only devices that advertise a room of this lobby are listed; the scan goes on when it ends.
		BluetoothDevice otherLobby = ShadowBluetoothDevice.newInstance("CC:CC:CC:CC:CC:03");
		// This name advertises lobby 2 and room xyz, so a search for lobby 1 must leave it out,
		// while other advertises lobby 1 and room abc.
		shadowOf(otherLobby).setName("Garbevan:LID 2:RName xyz");
		for (BluetoothDevice found : new BluetoothDevice[] { otherLobby, other }) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		}
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idleUntil(() -> js.size() > 4, 2000);
		assertTrue(js.get(js.size() - 1).startsWith("javascript:onRoomsUpdate") && js.get(js.size() - 1).contains("abc"));
		assertFalse(js.toString().contains("xyz"));
		// The member starts discovery again after the finished broadcast, so the search keeps
		// running.
		assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

		// The first try finds the host's socket closed: three retries, then the join is answered ng.
		BluetoothSocket toHost = other.createRfcommSocketToServiceRecord(NearbyManager.MY_UUID);
		toHost.close();
		request("room/join?room_id=abc&on_room_update=onRoomUpdate");
		tapPairingHintOk();
		idleUntil(() -> js.get(js.size() - 1).contains("connection timeout"), 5000);
		assertTrue(js.get(js.size() - 1).contains("connection timeout"));

		// The shadow devices are reset so the second join does not meet the socket closed by the
		// first try.
		ShadowBluetoothDevice.reset();
		request("room/join?room_id=abc&on_room_update=onRoomUpdate");
		tapPairingHintOk();
		connectFarEnd(other.createRfcommSocketToServiceRecord(NearbyManager.MY_UUID));
		BluetoothPacket join = receive();
		assertEquals(PacketType.TYPE_JOIN, join.getPacketType());
		// The member's JOIN carries its own address and the username it was logged in with.
		assertEquals(ME, join.getAddress());
		assertEquals("Guest2", new JSONObject(new String(join.getData())).getString("username"));
		// Each member's extra holds its device address, and room_max and room_min of 2 make the
		// room full with these two members.
		send(PacketType.TYPE_JOIN_ACK, "{\"room_max\":2,\"room_min\":2,\"members\":["
				+ "{\"id\":77,\"username\":\"Bob\",\"extra\":\"" + OTHER + "\"},"
				+ "{\"id\":2,\"username\":\"Guest2\",\"extra\":\"" + ME + "\"}]}");
		idleUntil(() -> js.get(js.size() - 1).contains("room_name"), 5000);
		assertTrue(js.get(js.size() - 1).contains("abc"));

		// As a member, the SDK answers PAIR with PAIR_ACK and SYNC with SYNC_ACK; the test's own
		// SYNC_ACK then completes the sync and starts the game.
		send(PacketType.TYPE_PAIR, null);
		assertEquals(PacketType.TYPE_PAIR_ACK, receive().getPacketType());
		send(PacketType.TYPE_SYNC, null);
		assertEquals(PacketType.TYPE_SYNC_ACK, receive().getPacketType());
		send(PacketType.TYPE_SYNC_ACK, null);
		idleUntil(() -> saw("onStart"), 10000);
		assertTrue(saw("onStart") && saw("dismissDashboard"));

		NearbyManager member = GarbevanController.getInstance().getNearbyManager();
		send(PacketType.TYPE_DATA, "hi");
		idleUntil(() -> saw("onReceive"), 5000);
		assertTrue(events.contains("onReceive " + member + " hi Bob"));
		assertTrue(member.send("hello".getBytes(), Session.ConnectionType.Reliable));
		assertEquals("hello", new String(receive().getData()));

		// The host falls silent after its data: the heartbeat drops it after eight seconds.
		idleUntil(() -> saw("onDisconnect"), 15000);
		assertTrue(events.contains("onDisconnect " + member + " Bob"));
		// Dropping the host leaves the member with no sockets.
		assertTrue(member.getMemberSocks().isEmpty());
	}
}
