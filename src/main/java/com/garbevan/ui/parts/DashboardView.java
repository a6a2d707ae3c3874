/*
 * Wraps a WebView that shows dashboard pages, together with a title bar and a background image,
 * all inflated from one layout. setHomeDashboardUrl must be called before isHome, canGoBack or
 * goBack are used. setGarbevan must be called before the home URL is loaded, because the home page
 * title comes from its config. Load, reload and back methods work on the WebView and clear
 * needReload, and the title follows the page through updateTitleLavel. Listeners are kept by key
 * in subsets. Stopping or detaching the view also cancels all native connection requests.
 */
package com.garbevan.ui.parts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeConnection;
import com.garbevan.ui.NativeRequestController;
import com.garbevan.ui.UpdateDashboardActivity;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class DashboardView extends FrameLayout {
    /**
     * Holds a background that was set before init found the ImageView; init applies it and then
     * drops it.
     */
    private Drawable drawable;
    private TextView title;
    private ImageView background;
    private String homeDashboardUrl;
    Context mAppContext;
    private GarbevanController garbevan;
    WebView webView;
    private Class mUpdateDashboardActivity;
    /**
     * Every load, reload and JavaScript back path in this class clears this flag, and
     * isNeedReloading reports it.
     */
    boolean needReload;
    NativeRequestController controller;
    /**
     * Dashboard listeners keyed by string; registering under an existing key replaces the old
     * listener.
     */
    HashMap subsets;
    
    public DashboardView(Context context) {
        super(context);
        // The drawable field is not reset here. A background passed in while the superclass
        // constructor ran therefore survives until init applies it.
        this.background = null;
        this.mUpdateDashboardActivity = UpdateDashboardActivity.class;
        this.needReload = false;
        this.subsets = new HashMap();
        this.mAppContext = context;
        this.init(context);
    }
    
    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.background = null;
        this.mUpdateDashboardActivity = UpdateDashboardActivity.class;
        this.needReload = false;
        this.subsets = new HashMap();
        this.mAppContext = context;
        this.init(context);
    }
    
    private void init(Context context) {
        View view = View.inflate(context, R.layout.pn_dashboard_view, null);
        this.addView(view);
        this.title = (TextView) view.findViewById(R.id.TextView01);
        this.webView = (WebView) view.findViewById(R.id.WebView01);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Color 0 is fully transparent in ARGB, so views beneath the WebView can show through.
        this.webView.setBackgroundColor(0);
        this.webView.setVerticalScrollbarOverlay(true);
        WebSettings settings = this.webView.getSettings();
        // JavaScript must be enabled for the javascript: URL that goBack loads.
        settings.setJavaScriptEnabled(true);
        settings.setCacheMode(0);
        settings.setLightTouchEnabled(false);
        this.webView.setWebViewClient(new DashboardWebViewClient(this));
        this.webView.setWebChromeClient(new DashboardChromeClient(this));
        this.background = (ImageView) view.findViewById(R.id.ImageView01);
        // Applies a background that setBackgroundDrawable or setBackgroundResource stored before
        // the ImageView existed.
        if (this.drawable != null) {
            this.background.setImageDrawable(this.drawable);
        }
        this.drawable = null;
    }
    
    /**
     * Sets the title for a page URL. The home URL gets the game title from the config. Any other
     * URL gets the value of its first nav_bar_title query parameter; for example,
     * ...?nav_bar_title=Ranking gives Ranking. A null URL, or one with no such parameter, leaves
     * the title unchanged.
     */
    final void updateTitleLavel(String url) {
        if (url != null) {
            if (url.equals(this.homeDashboardUrl)) {
                this.title.setText(this.garbevan.getConfig().mGameTitle);
            } else {
                // A URL that cannot be parsed as a URI is logged and leaves the title unchanged.
                try {
                    Iterator params = URLEncodedUtils.parse(new URI(url), "UTF8").iterator();
                    NameValuePair param;
                    
                    // Scans the query parameters in order and stops at the first one named
                    // nav_bar_title; running out of parameters returns without a change.
                    do {
                        if (!params.hasNext()) {
                            return;
                        }
                        
                        param = (NameValuePair) params.next();
                    } while (!param.getName().equals("nav_bar_title"));
                    
                    this.title.setText(param.getValue());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns true only when the home URL and WebView are both set, the current page is not home,
     * and Global allows the back button for the current URL. An IllegalArgumentException from that
     * check is logged and gives false.
     */
    public boolean canGoBack() {
        boolean checkCanUseButtons = false;
        
        if (this.homeDashboardUrl != null && this.webView != null) {
            if (!this.isHome()) {
                try {
                    checkCanUseButtons = Global.checkCanUseButtons(Global.Buttons.BACK, this.webView.getUrl());
                } catch (IllegalArgumentException e) {
                    PNLog.w(LogFilter.DASHBOARD, "" + e.getMessage());
                }
            }
        }
        
        return checkCanUseButtons;
    }
    
    public void clearCache(boolean includeDiskFiles) {
        this.webView.clearCache(includeDiskFiles);
    }
    
    public void clearHistory() {
        this.webView.clearHistory();
    }
    
    public Class getUpdateDashboardActivity() {
        return this.mUpdateDashboardActivity;
    }
    
    public String getUrl() {
        return this.webView.getUrl();
    }
    
    /**
     * Returns false on the home page, and also when back is allowed but the WebView has no
     * history. Otherwise it returns true, even when Global does not allow back and nothing is
     * navigated.
     */
    public boolean goBack() {
        boolean back = false;
        
        PNLog.i(LogFilter.DASHBOARD, "go back from:" + this.webView.getUrl());
        
        if (!this.isHome()) {
            if (this.canGoBack()) {
                if (!this.webView.canGoBack()) {
                    return back;
                }
                
                this.needReload = false;
                // history.back(-1) runs only when the page defines a global $ with
                // localize.data.application; on other pages this load does nothing.
                this.webView.loadUrl("javascript:if($&&$.localize&&$.localize.data&&$.localize.data.application){history.back(-1)}");
            }
            
            back = true;
        }
        
        return back;
    }
    
    public void hideTitle() {
        this.title.setVisibility(View.GONE);
    }
    
    /**
     * Throws if setHomeDashboardUrl was never called, because the comparison starts from the home
     * URL.
     */
    public boolean isHome() {
        return this.homeDashboardUrl.equals(this.webView.getUrl());
    }
    
    public boolean isNeedReloading() {
        return this.needReload;
    }
    
    public void loadHome() {
        this.needReload = false;
        this.webView.loadUrl(this.homeDashboardUrl);
        // The title is updated right away from the home URL instead of waiting for the page to
        // finish.
        this.updateTitleLavel(this.homeDashboardUrl);
    }
    
    public void loadUrl(String url) {
        // A null URL falls back to the home page, including its title update.
        if (url == null) {
            this.loadHome();
        } else {
            this.needReload = false;
            this.webView.loadUrl(url);
        }
    }
    
    public void loadUrlAtHandlerPost(String url, Handler handler) {
        // WebView calls belong on its UI thread, so posting to a handler of that thread lets
        // callers on other threads ask for a load.
        handler.post(new DashboardLoadUrlTask(this, url));
    }
    
    @Override
    protected void onDetachedFromWindow() {
        PNLog.i(LogFilter.DASHBOARD, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Loading and native requests are stopped before the WebView is destroyed; after this the
        // view's WebView must not be used again.
        this.stopLoading();
        this.webView.destroy();
    }
    
    public void registerDashboardViewListener(String key, DashboardViewListener listener) {
        this.subsets.put(key, listener);
    }
    
    public void reload() {
        this.reload(false);
    }
    
    public void reload(boolean force) {
        this.needReload = false;
        
        if (force) {
            // clearView blanks the displayed content before a forced reload.
            this.webView.clearView();
        }
        
        this.webView.reload();
    }
    
    public void reloadAtHandlerPost(Handler handler) {
        handler.post(new DashboardReloadTask(this));
    }
    
    public void removeAllDashboardViewListener() {
        this.subsets.clear();
    }
    
    public void removeDashboardViewListener(String key) {
        this.subsets.remove(key);
    }
    
    public void restoreState(Bundle state) {
        this.webView.restoreState(state);
        this.webView.setBackgroundColor(0);
        // The title is read back under the same key that saveState writes; a bundle without it
        // leaves the current title.
        CharSequence titleText = state.getCharSequence("com.garbevan.ui.parts.DashboardView.title");
        
        if (titleText != null) {
            this.title.setText(titleText);
        }
    }
    
    public void saveState(Bundle outState) {
        this.webView.saveState(outState);
        outState.putCharSequence("com.garbevan.ui.parts.DashboardView.title", this.title.getText());
    }
    
    @Override
    public void setBackgroundDrawable(Drawable d) {
        // Until init has found the ImageView (for example during the superclass constructor), the
        // drawable is kept for init. After that it goes to the ImageView, not to the FrameLayout's
        // own background.
        if (this.background == null) {
            this.drawable = d;
        } else {
            this.background.setImageDrawable(d);
        }
    }
    
    @Override
    public void setBackgroundResource(int resid) {
        if (this.background == null) {
            // Uses the same deferral as setBackgroundDrawable, resolving the resource to a
            // Drawable straight away.
            this.drawable = this.getResources().getDrawable(resid);
        } else {
            this.background.setImageResource(resid);
        }
    }
    
    public void setHomeDashboardUrl(String url) {
        this.homeDashboardUrl = url;
    }
    
    public void setNativeRequestController(NativeRequestController controller) {
        this.controller = controller;
    }
    
    public void setGarbevan(GarbevanController garbevan) {
        this.garbevan = garbevan;
    }
    
    public void setTitleText(String titleText) {
        this.title.setText(titleText);
    }
    
    public void setUpdateDashboardActivity(Class updateActivity) {
        this.mUpdateDashboardActivity = updateActivity;
    }
    
    public void showTitle() {
        this.title.setVisibility(VISIBLE);
    }
    
    public void stopLoading() {
        this.webView.stopLoading();
        // This is a class-wide static call and is not limited to requests made for this view.
        NativeConnection.destroyAllRequests();
    }
}
