package com.garbevan.ui;

import android.content.Intent;

/**
 * Lets native controllers close the dashboard and start an activity whose result is handed back
 * to the request.
 */
public interface NativeRequestController {
	void dismissDashboard();

	void startActivityForResult(Intent intent, NativeRequest callbackRequest);
}
