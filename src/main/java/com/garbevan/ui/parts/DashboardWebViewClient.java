/*
 * Routes the dashboard WebView's navigation: it logs loads and errors, forwards page start, finish
 * and override events to every listener in dashboardView.subsets, and decides which URLs the
 * WebView may load itself. On page start it cancels pending NativeConnection requests and, for an
 * external URL, stops loading, sets needReload and opens the URL in another app.
 * shouldOverrideUrlLoading checks, in order, native requests, market links, external URLs, mailto
 * links and inroom_joined pages; only the remaining URLs return false, so the WebView loads them.
 */
package com.garbevan.ui.parts;

import android.webkit.WebViewClient;

import com.garbevan.GarbevanController;
import com.garbevan.api.util.MarketUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeConnection;

final class DashboardWebViewClient extends WebViewClient {
    DashboardWebViewClient( final DashboardView dashboardView ) {
        this.dashboardView = dashboardView;
    }
    // http(s) URLs outside the local 192.168.x.x network are opened externally
    private static boolean isExternalUrl( final String url ) {
        // Any non-http(s) scheme, mailto: included, returns false here and is left to the other
        // checks.
        if ( !(url.startsWith("http:") || url.startsWith("https:")) ) {
            return false;
        }
        final String host = android.net.Uri.parse(url).getHost();
        return host == null || !host.matches("192\\.168\\.\\d{1,3}\\.\\d{1,3}");
    }
    public final void onLoadResource(final android.webkit.WebView view, final java.lang.String url) {
        PNLog.d(LogFilter.DASHBOARD, "Resource : "+url);
    }
    public final void onPageFinished(final android.webkit.WebView view, final java.lang.String url) {
        PNLog.i(LogFilter.DASHBOARD, "Page Finished");
        // Every registered listener hears about the finished page.
        final java.util.Collection<DashboardViewListener> l = dashboardView.subsets.values();
        for(final DashboardViewListener it : l ) {
            it.onPageFinished(view, url);
        }
    }
    public final void onPageStarted(final android.webkit.WebView view, final java.lang.String url, final android.graphics.Bitmap favicon) {
        PNLog.i(LogFilter.DASHBOARD, "Started : "+url);
        // Pending native requests are cancelled on each page start, before the listeners are told
        // of the new page.
        NativeConnection.cancelAllRequests();
        final java.util.Collection<DashboardViewListener> l = dashboardView.subsets.values();
        for(final DashboardViewListener it : l) {
            it.onPageStarted(view, url, favicon);
        }
        // This check runs after the listeners are notified, so they see the external URL start
        // even though loading is then stopped.
        if ( isExternalUrl(url) ) {
            dashboardView.webView.stopLoading();
            // Records on the dashboard that this page load was stopped.
            dashboardView.needReload = true;
            final android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
            dashboardView.getContext().startActivity(intent);
        }
    }
    public final void onReceivedError(final android.webkit.WebView view, final int errorCode, final java.lang.String description, final java.lang.String failingUrl) {
        PNLog.i(LogFilter.DASHBOARD, "onError("+description+"):"+failingUrl);
    }
    public final boolean shouldOverrideUrlLoading(final android.webkit.WebView view, final java.lang.String url) {
        // True means this client handled the URL and the WebView does not load it; false lets the
        // WebView load it.
        boolean handled = false;
        PNLog.i(LogFilter.DASHBOARD, "Should  : "+url);
        // The string "null" is screened out along with a null reference; both return false.
        if (url != null && !url.equals("null") ) {
            final java.util.Collection<DashboardViewListener> l = dashboardView.subsets.values();
            for(final DashboardViewListener it : l ) {
                // Listeners are told of every non-null URL before any branch runs, including URLs
                // that are then handled here.
                it.onShouldOverrideUrlLoading(view, url);
            }
            // Native requests are checked first, so a native URL is never opened as a market,
            // external or mail link.
            if ( NativeConnection.isNativeRequest(url) ) {
                // An unrecognised native request is only logged; it still counts as handled, so
                // the WebView does not try to load it.
                if ( !NativeConnection.nativeActionWithWebView(url, dashboardView.controller, dashboardView) ) {
                    PNLog.e(LogFilter.DASHBOARD, "Unknown request is received");
                }
                handled = true;
            } else if ( MarketUtil.isAndroidMarketApp(url) || MarketUtil.isAuoneMarket(url) ) {
                try {
                    MarketUtil.gotoAndroidMarket(this.dashboardView.getContext(), url);
                } catch ( final android.content.ActivityNotFoundException e ) {
                    if ( MarketUtil.isAndroidMarketApp(url) ) {
                        GarbevanController.getInstance().showAlertDialog("Android Market Not Found", "Android " + dashboardView.mAppContext.getString(com.garbevan.R.string.PN_UI_Market_not_found));
                    }
                    if ( MarketUtil.isAuoneMarket(url) ) {
                        GarbevanController.getInstance().showAlertDialog("au one Market Not Found", "au one " + dashboardView.mAppContext.getString(com.garbevan.R.string.PN_UI_Market_not_found));
                    }
                }
                // Handled even when no market app opened, so the WebView never loads the market
                // URL itself.
                handled = true;
            } else if( isExternalUrl(url) ) {
                final android.content.Intent intent = new android.content.Intent("android.intent.action.VIEW", android.net.Uri.parse(url));
                dashboardView.getContext().startActivity(intent);
                handled = true;
            } else {
                final int index = url.indexOf("mailto:");
                // Only a URL that begins with mailto: goes to a mail app; mailto: found later in
                // the URL falls through.
                if ( index == 0 ) {
                    final android.content.Intent intent = new android.content.Intent("android.intent.action.SENDTO", android.net.Uri.parse(url));
                    dashboardView.mAppContext.startActivity(intent);
                    view.reload();
                    handled = true;
                } else {
                    if ( url.contains("inroom_joined.html") ) {
                        PNLog.d(LogFilter.DASHBOARD, "Start. " + url);
                        // Append the current page (without its query) as the referrer
                        String referrer = "";
                        final String currentUrl = dashboardView.getUrl();
                        final String newUrlString;
                        if (currentUrl == null) {
                            newUrlString = "";
                        }
                        else {
                            final String[] array = currentUrl.split("\\?");
                            // split returns an empty array when the current URL is made only of
                            // question marks, which leaves the referrer empty.
                            if ( array.length != 0 ) {
                                referrer = array[0];
                            }
                            final StringBuffer newUrl = new StringBuffer();
                            newUrl.append(url);
                            if ( url.contains("?") ) {
                                newUrl.append("&");
                            } else {
                                newUrl.append("?");
                            }
                            newUrl.append("referrer=" + referrer);
                            PNLog.d(LogFilter.DASHBOARD, "new Url is " + newUrl.toString());
                            newUrlString = newUrl.toString();
                        }
                        // Handled because the rewritten URL is loaded explicitly in place of the
                        // original.
                        dashboardView.loadUrl(newUrlString);
                        handled = true;
                    } else {
                        // Any other URL updates the title from the URL, cancels pending native
                        // requests and is left to the WebView.
                        dashboardView.updateTitleLavel(url);
                        NativeConnection.cancelAllRequests();
                        handled = false;
                    }
                }
            }
        } else {
            PNLog.w(LogFilter.DASHBOARD, "url is null or equals(null). + "+url);
            handled = false;
        }
        return handled;
    }
    final DashboardView dashboardView;
}
