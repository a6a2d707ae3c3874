/*
 * Base for a queue-draining worker. Any thread may call addToQueue. run, on its own thread, waits
 * for packets and moves the whole batch out under the lock. It then calls handlePacket for each
 * packet outside the lock, so producers aren't blocked while packets are handled.
 */
package com.garbevan.api.networklmpl.bluetooth;

import java.util.LinkedList;

/**
 *
 * Bluetoothのパケットを処理するクラスです。
 *
 *
 */
public abstract class PacketHandler implements Runnable
{
	protected IoErrorHandler listener;
	private LinkedList queue = new LinkedList();

	public PacketHandler(IoErrorHandler listener) {
		this.listener = listener;
	}

	/**
	 * パケットをキューイングするメソッドです。
	 * 実装はこのクラスに埋め込まれており、誤った実装を防ぐためfinalにしています。
	 *
	 * @param packet
	 */
	public final void addToQueue(BluetoothPacket packet) {
		synchronized (queue) {
			try {
				// Null packets are dropped here, so a failed parse from the reader never reaches
				// handlePacket.
				if (packet != null && queue != null) queue.offer(packet);
			} finally {
				queue.notifyAll();
			}
		}
	}

	/**
	 * サブクラスで実装するパケット処理メソッドです。
	 * なお、テンプレートパターンではないので、このメソッドは呼び出さないで下さい。
	 *
	 * @param packet
	 */
	public abstract void handlePacket(BluetoothPacket packet);

	/**
	 * キューイングした処理が行われているかを調べます。
	 * 未処理のパケットがまだある場合は、falseを返します。
	 * @return
	 */
	protected boolean jobDone() {
		// Counts only packets still waiting in the queue; a batch already moved out by run and
		// still being handled is not included.
		synchronized (queue) {
			return queue.isEmpty();
		}
	}

	/**
	 * 処理のエントリポイントです。
	 * 内部キューから一旦別のキューへデータを移動し、そこからhandlePacketを呼び出します。
	 * 内部キューはクリアします。
	 */
	public void run() {
		LinkedList list = null;
		while(true) {
			if(Thread.interrupted()) return;
			synchronized(queue) {
				try {
					// 割り込まれた場合はキューをクリアせずに抜ける
					waitForPackets:
					{
						while(true) {
							if (queue.size() != 0) {
								list = (LinkedList)queue.clone();
								break;
							}
							try {
								queue.wait();
							} catch (InterruptedException ie) {
								// An interrupt during the wait sets the flag again and skips
								// clearing the queue; the check at the top of the next pass then
								// returns.
								Thread.currentThread().interrupt();
								break waitForPackets;
							}
						}
						queue.clear();
					}
				} finally {
					queue.notifyAll();
				}
			}
			while(list != null && list.size() > 0) {
				handlePacket((BluetoothPacket)list.poll());
			}
			if (list != null) {
				list.clear();
				list = null;
			}
		}
	}
}
