package com.garbevan.ui.parts;

/**
 * Runnable that reloads the dashboard view, passing true to reload().
 */
final class DashboardReloadTask implements Runnable {
    DashboardReloadTask( final DashboardView thisIn ) {
        this.thisIn = thisIn;
    }
    public final void run() {
        thisIn.reload(true);
    }
    final DashboardView thisIn;
}
