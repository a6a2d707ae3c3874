/*
 * Wraps a BluetoothSocket with three runnables on one executor. SocketReader parses each read into
 * a packet, ReceivePacketHandler hands received packets to the listener, and SocketSender writes
 * queued packets. All of them share the isopen flag. close clears that flag, and SocketCloser
 * waits for the send queue to empty before stopping the threads and closing the socket. An I/O
 * error closes the socket and calls the listener's onFailure.
 */
package com.garbevan.api.networklmpl.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *
 * BluetoothSocketを非同期に操作できるようにするクラスです。
 *
 */
public class AsyncBluetoothSocket implements IoErrorHandler {
	ReceivePacketHandler callback;
	private SocketReader reader;
	BluetoothSocket socket;
	boolean isopen;
	AsyncBluetoothSocketListener delegate;
	ExecutorService exec;
	SocketSender sender;

	/**
	 * Read buffer size, 9 × 1024 = 9216 bytes; each single read of up to this many bytes is parsed
	 * as one packet.
	 */
	public final int PACKET_SIZE = 9 * 1024; // 9kB

	/**
	 * BluetoothSocketを非同期に操作可能にします。
	 *
	 * @param socket
	 * @param delegate
	 */
	public AsyncBluetoothSocket(BluetoothSocket socket, AsyncBluetoothSocketListener delegate) {

		if (delegate == null) {
			throw new NullPointerException("AsyncBluetoothSocketListner is null in AsyncUdpSocket().");
		}
		if (socket == null) {
			throw new NullPointerException("BluetoothSocket is null in AsyncUdpSocket().");
		}
		this.delegate = delegate;
		this.socket = socket;
		this.isopen = true;

		this.callback = new ReceivePacketHandler(this, this);

		this.reader = new SocketReader(this);
		this.sender = new SocketSender(this, this);

		this.exec = Executors.newCachedThreadPool(new DaemonThreadFactory());

		this.exec.execute(this.callback);
		this.exec.execute(this.reader);
		this.exec.execute(this.sender);

		// shutdown only stops new tasks from being accepted; the three runnables already started
		// keep running until SocketCloser calls shutdownNow.
		this.exec.shutdown();
	}

	/**
	 * BluetoothSocketのリソースをクローズします。
	 */
	public void close() {
		this.isopen = false;
		(new SocketCloser(this)).start();
	}

	/**
	 * BluetoothSocketが接続中かを返します。
	 * trueの場合は接続中を意味します。
	 * @return 接続中ならtrue
	 */
	public boolean connected() {
		return this.isopen;
	}

	/**
	 * パラメタとして与えたBluetoothPacketを送信します。
	 *
	 * @param packet
	 */
	public void send(BluetoothPacket packet) {
		PNLog.d(LogFilter.BLUETOOTH, "send packet type (" + packet.getPacketType() + ")");
		// A copy is queued so later changes to the caller's packet fields don't reach the sender;
		// the data array itself stays shared.
		if (this.isopen) this.sender.addToQueue(BluetoothPacket.duplicate(packet));
		else PNLog.e(LogFilter.BLUETOOTH, "Socket closed.");
	}

	/**
	 * BluetoothSocketのイベントを受け取るAsyncBluetoothSocketListenerを返します。
	 *
	 * @return リスナー
	 */
	public AsyncBluetoothSocketListener getAsyncBluetoothSocketListener(){
		return this.delegate;
	}

	@Override
	public void handleIOException(IOException e) {
		PNLog.e(LogFilter.BLUETOOTH, "Shut down due to I/O exceptions." + e.getLocalizedMessage());
		this.close();
		this.delegate.onFailure(e, this);
	}
}
