/*
 * Runnable that calls reload(true) on the given DashboardView when run.
 */
package com.garbevan.ui.parts;

final class DashboardReloadTask implements Runnable {
    DashboardReloadTask( final DashboardView dashboardView ) {
        this.dashboardView = dashboardView;
    }
    public final void run() {
        dashboardView.reload(true);
    }
    final DashboardView dashboardView;
}
