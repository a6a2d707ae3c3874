/*
 * Runnable whose run calls the activity's setHeaderButtonsAlpha, for code that needs this update
 * as a Runnable.
 */
package com.garbevan.ui;

final class HeaderAlphaUpdater implements Runnable {

    final DashboardActivity activity;
    
    HeaderAlphaUpdater(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.setHeaderButtonsAlpha();
    }
    
}
