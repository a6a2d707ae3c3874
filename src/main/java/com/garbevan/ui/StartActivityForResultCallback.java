package com.garbevan.ui;

import android.content.Intent;

/**
 * Receives the result of an activity started by NativeRequest.startActivityForResult.
 */
public interface StartActivityForResultCallback {
	void onActivityResult(Intent data);
}
