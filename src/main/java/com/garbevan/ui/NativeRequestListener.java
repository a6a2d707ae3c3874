package com.garbevan.ui;

/**
 * Called when a NativeRequest is cancelled.
 */
public interface NativeRequestListener {
	void onCancel();
}
