/*
 * Shows a SplashDialog that reports to the supplied listener, on whichever thread runs this task.
 * It then tells the manager the splash was displayed, passing the splash id as a string. It does
 * not touch the stored display count.
 */
package com.garbevan.api.manager;

import android.app.Activity;

import com.garbevan.Splash;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.SplashDialog;

final class SplashDialogTask implements Runnable {

    final SplashManager manager;
    
    private final Activity activity;
    private final Splash splash;
    private final SplashManagerListener listener;
    
    SplashDialogTask(SplashManager manager, Activity activity, Splash splash, SplashManagerListener listener) {
        this.manager = manager;
        this.activity = activity;
        this.splash = splash;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        PNLog.d(LogFilter.SPLASH, "Show Dialog" );
        new SplashDialog(activity, splash, listener).show();
        // The ping is sent right after show() returns, so it marks the display request rather than
        // any user action.
        manager.pingDisplayed(String.valueOf(splash.getSplashId()));
    }
}
