/*
 * Lets a native request act on the hosting dashboard activity: it forwards dismissal and launches
 * activities for a result, storing the request in the activity's callbackRequest field.
 */
package com.garbevan.ui;

import android.content.Intent;

final class DashboardRequestController implements NativeRequestController {

    final DashboardActivity activity;
    
    DashboardRequestController(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void dismissDashboard() {
        activity.dismissDashboard();
    }

    @Override
    public final void startActivityForResult(Intent intent,
            NativeRequest callbackRequest) {
        // The activity holds a single callbackRequest, so a second launch replaces the first
        // stored request.
        activity.callbackRequest = callbackRequest;
        activity.startActivityForResult(intent, 0);
    }

}
