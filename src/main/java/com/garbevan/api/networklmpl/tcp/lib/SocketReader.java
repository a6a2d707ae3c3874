/*
 * Connects, reads and splits the TCP stream on the manager's reader thread. It opens the socket,
 * reports onConnect, and starts the writer cycle on the handler. It then reads into a 4 KB buffer,
 * sends each zero-terminated line to LineDispatcher and carries any unfinished tail forward. When
 * reading ends it waits on mCloseWait, then stops the writer, closes the socket and reports
 * onDisconnect.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.Socket;

final class SocketReader implements Runnable {

	final SocketManager manager;

	SocketReader(SocketManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {

		try {
			manager.mSocket = new Socket(manager.mRemoteHost, manager.mRemotePort);

			InputStream inputStream;
			try {
				inputStream = manager.mSocket.getInputStream();
				manager.mOutputStream = new BufferedOutputStream(manager.mSocket.getOutputStream());

				// Only this connected path counts down #1, so a failed connect leaves the latch
				// waiting on nothing.
				manager.mCloseWait.countDown(); // countdown #1

				// 接続が成功したことを上位層に知らせる
				InvokeKnock.call(manager.mHandler, new ConnectNotifier(this));
				// 接続したときだけWriterを開始する
				manager.mHandler.post(manager.mWriter);

				int readLen = 0;
				// A line plus its zero byte must fit in this buffer; an unterminated run that
				// fills all 4096 bytes forces a disconnect at the top of the next pass.
				final int readMax = (1024 * 4);
				byte[] current = new byte[readMax];
				byte[] next = new byte[readMax]; // for another incompleted message

				// The reason is set on the handler thread by DisconnectTask, so stop, a write
				// error or the writer's own close all end this loop.
				DISCONNECT_CHECK: while (manager.mDisconnectReason == null) {

					if (readLen >= readMax) {
						// force to disconnect when line too long
						manager.setDisconnectReason(true, true, "too long line received.");
						break DISCONNECT_CHECK;
					}

					// 読み込む量の設定
					int correctReadMax = inputStream.available();
					// With nothing available, it asks for one byte so read blocks until data
					// arrives; it never asks for more than the space left.
					if (correctReadMax <= 0) {
						correctReadMax = 1;
					} else if (correctReadMax > (readMax - readLen)) {
						correctReadMax = (readMax - readLen);
					}

					// read
					int readBytes = inputStream.read(current, readLen, correctReadMax);

					// read結果
					if (readBytes == -1) {
						// graceful close
						// -> 入力が終了したが出力が残っているケースがあるのでdonot disconnect here
						manager.setDisconnectReason(true, false, "end of input stream.");
						break DISCONNECT_CHECK;
					}

					// readLen 更新
					readLen = readLen + readBytes;
					// Example: 10 bytes with zeros at 3 and 6 dispatch [0,3) and [4,6), leave
					// lastEot at 7 and carry 3 bytes; adjacent zeros produce no empty line.
					int lastEot = 0;
					for (int i = 0; i < readLen; i++) {
						if (current[i] == 0) {
							if (i - lastEot > 0) {
								InvokeKnock.call(manager.mHandler, new LineDispatcher(this, current, lastEot, i - lastEot));
							}
							lastEot = i + 1;
						}
					}
					// The unfinished tail moves to index 0 of the spare buffer, which becomes
					// current, so the next read appends after it.
					int remaining = readLen - lastEot;
					if (remaining > 0) {
						System.arraycopy(current, lastEot, next, 0, remaining);
						byte[] temp = current;
						current = next;
						next = temp;
					}
					readLen = remaining;
				}

				// outputが終了するまで接続保持する
				manager.mCloseWait.await();

			} catch (final Throwable t) {
				// Shutting both directions counts the latch down, though no thread is waiting on
				// it on this path.
				manager.setDisconnectReason(true, true, t.getMessage());
				InvokeKnock.call(manager.mHandler, new ReadErrorNotifier(this, t));
			} finally {
				// Removing the writer before closing keeps a pending write from running on a
				// closed socket.
				manager.mHandler.removeCallbacks(manager.mWriter);

				// force to close socket
				try {
					manager.mSocket.close();
				} catch (Throwable ignore) {
				}

				InvokeKnock.call(manager.mHandler, new DisconnectNotifier(this));
			}

			// Reached after both normal and failed reads; a failed connect skips this and
			// onDisconnect.
			manager.mSocket = null;
		} catch (Throwable t) {
			InvokeKnock.call(manager.mHandler, new ReaderStartErrorNotifier(this, t));
		}
	}

}
