/*
 * Abstract base for a TCP client whose subclass receives callbacks on a handler thread. start runs
 * SocketReader on its own thread; after connecting, the reader posts SocketWriter, which sends
 * queued lines at a paced rate. Shutdown goes through setDisconnectReason, which runs
 * DisconnectTask on the handler. The reader holds the socket open on mCloseWait until input and
 * output are both shut.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;

// 本クラスは複数スレッドからの使用を想定しない（スレッドセーフでない）
/**
 * TCPソケットを操作し、区切り文字毎に文字列(String)に変換して受ける，また一定間隔でバイト列にして送信もできるクラス
 * <br>ただし切断された場合に再接続は自動で行わない
 *
 */
public abstract class SocketManager {

	/**
	 * new byte[1] is a single zero byte, the same value SocketReader splits incoming lines on.
	 */
	public static final byte[] DELIMITER = new byte[1];

	protected Handler mHandler;

	protected Thread mThread;
	protected String mRemoteHost;
	protected int mRemotePort;
	protected String mCharset;
	/**
	 * Three counts: the connect in SocketReader, then input shutdown and output shutdown in
	 * DisconnectTask.
	 */
	protected CountDownLatch mCloseWait = new CountDownLatch(3);
	protected Socket mSocket;
	protected OutputStream mOutputStream;
	protected String mDisconnectReason;

	//template
	protected abstract void onConnect();
	protected abstract void onError(Throwable e);
	protected abstract void onRecvLine(final String oneLine);
	protected abstract void onDisconnect(String reason);

	protected static final long CALL_INTERVAL = 300;

	protected long timePreCall;

	protected boolean mOutputCloseGraceful = false;
	/**
	 * Q1 holds priority lines and Q2 normal ones; each stores the already encoded bytes without
	 * the delimiter, and the writer drains Q1 first.
	 */
	protected ConcurrentLinkedQueue mSendQ1 = new ConcurrentLinkedQueue();
	protected ConcurrentLinkedQueue mSendQ2 = new ConcurrentLinkedQueue();

	/**
	 * 送信間隔制御用のペナルティ時間
	 */
	protected long timePenaltyLeft;

	protected Runnable mWriter = new SocketWriter(this);
	protected Runnable mReader = new SocketReader(this);

	/**
	 * スレッドが実行している場合にtrueを返す
	 */
	public boolean isAlive() {
		// False before start, because mThread is still null.
		return mThread != null && mThread.getState() != Thread.State.TERMINATED;
	}


	/**
	 * 外部から呼び出し、文字列をバイト列にして送信キューに入れる（一定の間隔で送信する）
	 *
	 * @param priority
	 * @param oneLine
	 */
	public void sendLine(boolean priority, final String oneLine) {
		// キューイング
		try {
			// Encoding happens here on the caller's thread, so a bad charset or a null line fails
			// now, not in the writer.
			if (priority) {
				mSendQ1.add(oneLine.getBytes(mCharset));
			} else {
				mSendQ2.add(oneLine.getBytes(mCharset));
			}
		} catch (Throwable t) {
			// The failure goes to onError on the handler thread and is not thrown to the caller.
			InvokeKnock.call(mHandler, new ErrorNotifier(this, t));
		}
	}

	/**
	 * 切断理由を設定し、切断作業処理をハンドラのスレッドに実行させる
	 * <br>スレッドセーフ（他の任意のスレッドから呼び出し可能）
	 *
	 * @param shutdownInput
	 * @param shutdownOutput
	 * @param reason
	 */
	protected void setDisconnectReason(boolean shutdownInput, boolean shutdownOutput, String reason) {
		InvokeKnock.call(mHandler, new DisconnectTask(this, reason, shutdownInput, shutdownOutput));
	}

	/**
	 * ソケット操作スレッド開始と，メッセージ受信用ハンドラの関連付けを行う
	 *
	 * @param looper
	 * @param threadName
	 * @param remoteHost
	 * @param remotePort
	 * @param charset
	 * @return 常にtrue
	 */
	public boolean start(Looper looper, String threadName, String remoteHost, int remotePort, String charset) {
		// field init
		mRemoteHost = remoteHost;
		mRemotePort = remotePort;
		mCharset = charset;

		// thread handler init
		mHandler = new Handler(looper);

		// start thread
		mThread = new Thread(mReader, threadName);
		mThread.start();
		return true;
	}

	/**
	 * 切断する
	 */
	public void stop(String reason) {
		// A manager that was never started or whose reader has ended ignores stop.
		if (isAlive()) {
			setDisconnectReason(true, true, reason);
			// force to interrupt reading blocked socket
			mThread.interrupt();
		}
	}

}
