/*
 * Drives the update screen from the resource update manager's events. Progress events move the bar
 * and switch the visible stage message. Success, failure and exceptions clear isResourceUpdating;
 * success then finishes the activity. UpdateDashboardActivity.finish cancels the update instead of
 * closing while that flag is set, so the flag must be cleared first. Failures also set
 * isUpdateInterrupted, which finish reports as result code 2.
 */
package com.garbevan.ui;

import android.view.View;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.WebUiResourceUpdateManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class ResourceUpdateListener extends WebUiResourceUpdateManagerListener {

    final UpdateDashboardActivity activity;
    
    ResourceUpdateListener(UpdateDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onException(Exception e) {
        e.printStackTrace();
        activity.isResourceUpdating = false;
        activity.isUpdateInterrupted = true;
        activity.dismissDashboard();
    }

    @Override
    public final void onFailed(GarbevanError error) {
        PNLog.e(LogFilter.DASHBOARD, "Failed webUIResourceUpdateManager. " + ((error == null) ? "" : error.toString()));
        activity.isResourceUpdating = false;
        activity.isUpdateInterrupted = true;
        activity.dismissDashboard();
    }

    @Override
    public final void onProgressChanged(int state, int numberOfBytes, int totalBytes) {
        // A byte count of -1 switches the bar to indeterminate instead of showing a fraction of
        // totalBytes.
        if(numberOfBytes == -1) {
            activity.progressBar.setIndeterminate(true);
        } else {
            activity.progressBar.setIndeterminate(false);
            activity.progressBar.setMax(totalBytes);
            activity.progressBar.setProgress(numberOfBytes);
        }
        // state indexes progressMessage, so it must be 0 to 4. The messages are swapped only when
        // the stage changes: the previous one is hidden and the new one shown.
        if(activity.progressState != state) {
            activity.progressMessage[activity.progressState].setVisibility(View.INVISIBLE);
            activity.progressMessage[state].setVisibility(View.VISIBLE);
            activity.progressState = state;
        }
    }

    @Override
    public final void onSuccess() {
        activity.isResourceUpdating = false;
        activity.finish();
    }

}
