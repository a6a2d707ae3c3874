package com.garbevan.api.networklmpl.bluetooth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** A read that fails on an open socket reaches the listener, as a failed send does. */
@RunWith(RobolectricTestRunner.class)
public class AsyncBluetoothSocketTest {
	@Test
	public void aFailedReadIsReported() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothSocket socket = ShadowBluetoothDevice.newInstance("BB:BB:BB:BB:BB:02").createRfcommSocketToServiceRecord(UUID.randomUUID());
		// The far end's writer goes away, as on a dropped link: the read after its byte fails.
		Thread writer = new Thread(() -> {
			try {
				shadowOf(socket).getInputStreamFeeder().write(0);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		});
		writer.start();
		writer.join();
		final BlockingQueue<Exception> failures = new ArrayBlockingQueue<Exception>(2);
		AsyncBluetoothSocket async = new AsyncBluetoothSocket(socket, new AsyncBluetoothSocketListener() {
			public void onReceive(BluetoothPacket packet) {}
			public void onFailure(Exception e, AsyncBluetoothSocket s) { failures.add(e); }
		});
		assertNotNull(failures.poll(5, TimeUnit.SECONDS));
		assertFalse(async.connected());
	}
}
