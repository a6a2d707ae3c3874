/*
 * Handles JavaScript alert() calls from the dashboard's page by logging the message and showing it
 * as a long Toast instead of a dialog.
 */
package com.garbevan.ui.parts;

import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class DashboardChromeClient extends WebChromeClient {
    DashboardChromeClient( final DashboardView dashboardView ) {
        this.dashboardView = dashboardView;
    }
    public final boolean onJsAlert(final android.webkit.WebView view, final java.lang.String url, final java.lang.String message, final android.webkit.JsResult result) {
        PNLog.i(LogFilter.DASHBOARD, "Javascript Alert(" + message + ")");
        Toast.makeText(this.dashboardView.getContext(), message, Toast.LENGTH_LONG).show();
        // Confirming the result lets the page's script continue, and returning true keeps WebView
        // from showing its own alert dialog.
        result.confirm();
        return true;
    }
    final DashboardView dashboardView;
}
