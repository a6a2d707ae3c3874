/*
 * No-op SplashManagerListener used as SplashDialog's default mListener, so the dialog can call its
 * callbacks without null checks when no listener is supplied.
 */
package com.garbevan.ui.parts;

import com.garbevan.api.manager.SplashManagerListener;

final class SplashListenerAdapter implements SplashManagerListener {
    SplashListenerAdapter( final SplashDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onShowDialog() {
        // None
    }
    public final void onTouchSplash() {
        // None
    }
    public final void onTouchDismissSplash() {
        // None
    }
    final SplashDialog dialog;
}
