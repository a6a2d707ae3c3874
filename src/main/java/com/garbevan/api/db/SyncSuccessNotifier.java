/*
 * Runnable that calls onSuccess on DataSynchronizer's static mDataSynchronizerListener.
 */
package com.garbevan.api.db;

final class SyncSuccessNotifier implements Runnable {

	@Override
	public final void run() {
		DataSynchronizer.mDataSynchronizerListener.onSuccess();
	}
}
