/*
 * Starts MasterDataSyncThread and passes its result to one registered listener by posting notifier
 * runnables onto the application's main looper.
 */
package com.garbevan.api.db;

import android.content.Context;
import android.os.Handler;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;

/**
 * Data synchronizer of Garbevan
 * 
 */
public class DataSynchronizer {

	/**
	 * Shared by all callers. Each start replaces it, so only the latest listener hears results,
	 * and null turns notifications off.
	 */
	static DataSynchronizer.DataSynchronizerListener mDataSynchronizerListener = null;

	/**
	 * 失敗リスナーを通知します。
	 */
	static void callFailureListener(GarbevanError e) {
		
		// With no listener nothing is posted. Otherwise the notifier runs later on the main
		// thread, not on the calling one.
		if (mDataSynchronizerListener != null) {
			GarbevanController controller = GarbevanController.getInstance();
			Context context = controller.getAppContext();
			new Handler(context.getMainLooper()).post(new FailureNotifier(e));
		}
	}

	/**
	 * 成功リスナーを通知
	 */
	static void callSuccessListener() {
		
		if(mDataSynchronizerListener != null) {
			GarbevanController controller = GarbevanController.getInstance();
			Context context = controller.getAppContext();
			new Handler(context.getMainLooper()).post(new SyncSuccessNotifier());
		}
	}

	/**
	 * データ同期を別スレッドで開始する。
	 * リスナが不要な場合 listener には null を指定すること。
	 * 
	 * @param listener	同期の成功失敗を通知する。不要な場合は null を指定。
	 */
	public static synchronized void startSynchronization(boolean force, DataSynchronizer.DataSynchronizerListener listener) {
		// Stored before the thread starts, so any result the thread reports finds this listener.
		mDataSynchronizerListener = listener;
		new MasterDataSyncThread(force).start();
	}

	/**
	 * Result of a synchronization. The error may be null.
	 */
	public interface DataSynchronizerListener {
		public void onSuccess();

		public void onFailure(GarbevanError error);
	}
}
