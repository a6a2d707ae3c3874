/*
 * Logs session lifecycle callbacks for the dashboard. When a session is destroyed or goes
 * inactive, it also returns the dashboard to its home page. Creation and activation only log.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanCoreListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class GarbevanSessionListener implements GarbevanCoreListener {

    final DashboardActivity activity;
    
    GarbevanSessionListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSessionActivated() {
        PNLog.i(LogFilter.DASHBOARD, "onSessionActive has been called.");
    }

    @Override
    public final void onSessionCreated() {
        PNLog.i(LogFilter.DASHBOARD, "onSessionCreated has been called.");
    }

    @Override
    public final void onSessionDestroyed() {
        PNLog.i(LogFilter.DASHBOARD, "onSessionLost has been called.");
        // The isHome check skips reloading home when the dashboard is already showing it.
        if (!activity.dashboard.isHome()) {
            activity.dashboard.loadHome();
        }
    }

    @Override
    public final void onSessionInactivated() {
        PNLog.i(LogFilter.DASHBOARD, "onSessionInactive has been called.");
        if (!activity.dashboard.isHome()) {
            activity.dashboard.loadHome();
        }
    }
    
}
