package com.garbevan.ui.parts;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Loads the given URL into the dashboard view when a handler runs this task.
 */
final class DashboardLoadUrlTask implements Runnable {
    DashboardLoadUrlTask( final DashboardView thisIn , final String url ) {
        this.thisIn = thisIn;
        this.url = url;
    }
    public final void run() {
        PNLog.d(LogFilter.UI, "loadUrlAtHandlerPost.");
        thisIn.loadUrl(url);
    }
    final DashboardView thisIn;
    private final String url;
}
