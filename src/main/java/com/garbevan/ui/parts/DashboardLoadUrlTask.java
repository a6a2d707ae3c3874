/*
 * Runnable that loads a fixed URL into a DashboardView when run, so the load can be posted to a
 * Handler and performed later on that handler's thread.
 */
package com.garbevan.ui.parts;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class DashboardLoadUrlTask implements Runnable {
    DashboardLoadUrlTask( final DashboardView dashboardView , final String url ) {
        this.dashboardView = dashboardView;
        this.url = url;
    }
    public final void run() {
        PNLog.d(LogFilter.UI, "loadUrlAtHandlerPost.");
        dashboardView.loadUrl(url);
    }
    final DashboardView dashboardView;
    private final String url;
}
