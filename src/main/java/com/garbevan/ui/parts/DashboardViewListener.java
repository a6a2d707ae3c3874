/*
 * Callbacks for page-start, page-finish and URL-override events, each given a WebView and a URL;
 * DashboardView stores them by key.
 */
package com.garbevan.ui.parts;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface DashboardViewListener {
    void onPageFinished(WebView webView, String url);
    
    void onPageStarted(WebView webView, String url, Bitmap favicon);
    
    void onShouldOverrideUrlLoading(WebView webView, String url);
}
