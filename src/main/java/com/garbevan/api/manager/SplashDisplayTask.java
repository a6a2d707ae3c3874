/*
 * Shows a splash dialog with no listener and pings the manager with the splash id. It then counts
 * this showing, both on the Splash object and in the saved preferences. The order matters: the
 * count is incremented before it is saved.
 */
package com.garbevan.api.manager;

import android.app.Activity;
import android.content.Context;

import com.garbevan.Splash;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.SplashDialog;

final class SplashDisplayTask implements Runnable {

    final SplashManager manager;
    
    private final Activity activity;
    private final Splash splash;
    private final Context context;
    
    SplashDisplayTask(SplashManager manager, Activity activity, Splash splash, Context context) {
        this.manager = manager;
        this.activity = activity;
        this.splash = splash;
        this.context = context;
    }
    
    @Override
    public final void run() {
        PNLog.d(LogFilter.SPLASH, "Show Dialog" );
        new SplashDialog(activity, splash, null).show();
        manager.pingDisplayed(String.valueOf(splash.getSplashId()));
        // The increment has to come before the Preferences update. Otherwise the stored count
        // would lag the in-memory count by one.
        splash.incrementDisplayCount();
        // update splash
        Preferences.updateDisplayCountForSplash(context, splash);
    }

}
