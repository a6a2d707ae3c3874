package com.garbevan.api.networklmpl.tcp;

import static org.junit.Assert.assertEquals;

import android.os.Handler;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCPBackChannelTest {
	private static String frame(Socket s) throws Exception {
		s.setSoTimeout(8000);
		InputStream in = s.getInputStream();
		StringBuilder b = new StringBuilder();
		for (int c; (c = in.read()) > 0;) b.append((char) c);
		return b.toString();
	}

	/** A disconnect followed at once by an open (as every new session does) closes the old connection and keeps the new one. */
	@Test
	public void disconnectThenOpen() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			TCPBackChannel.open("127.0.0.1", server.getLocalPort());
			TCPBackChannel.getInstance().sendMessage("observe old");
			Socket old = server.accept();
			assertEquals("observe old", frame(old));
			// the old worker is still busy when the new connection opens
			new Handler(TCPBackChannel.getInstance().workerthread).post(() -> {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					// done waiting
				}
			});
			TCPBackChannel.disconnect();
			TCPBackChannel.open("127.0.0.1", server.getLocalPort());
			TCPBackChannel.getInstance().sendMessage("observe new");
			assertEquals(-1, old.getInputStream().read());
			assertEquals("observe new", frame(server.accept()));
		}
	}
}
