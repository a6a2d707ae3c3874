/*
 * Dialog button handler that finishes the dashboard activity whichever button is pressed, then
 * clears the activity's reference to the unknown-host alert.
 */
package com.garbevan.ui;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {

    final DashboardActivity activity;
    
    FinishOnClickListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
        activity.alertOfUnknownHostException = null;
    }

}
