/*
 * Runs a Runnable on a handler's looper thread and makes the caller wait for it. The static call
 * either runs the callback inline or posts a wrapper and blocks on a one-count latch that the
 * wrapper releases after running. Exceptions from the callback are logged and never reach the
 * caller.
 */
package com.garbevan.api.networklmpl.tcp.lib;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.concurrent.CountDownLatch;

public class InvokeKnock implements Runnable {

	private Runnable mCallback;
	private CountDownLatch mCount;

	private InvokeKnock() {
	}

	public static void call(Handler handler, Runnable callback) {
		// Already on the handler's thread, so the callback runs directly; posting and then waiting
		// here would block the only thread that could run it.
		if (Looper.myLooper() == handler.getLooper()) {
			try {
				callback.run();
			} catch (Throwable t) {
				PNLog.e(LogFilter.TCP, t);
			}
		} else {
			InvokeKnock knock = new InvokeKnock();
			knock.mCallback = callback;
			knock.mCount = new CountDownLatch(1);
			handler.post(knock);
			try {
				knock.mCount.await();
			} catch (InterruptedException e) {
				PNLog.d(LogFilter.TCP, "calling thread is interrupted while waiting.");
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void run() {
		try {
			mCallback.run();
		} catch (Throwable t) {
			PNLog.e(LogFilter.TCP, t);
		}
		// Counted down after the try/catch, so a throwing callback still releases the waiting
		// caller.
		mCount.countDown();
	}
}
