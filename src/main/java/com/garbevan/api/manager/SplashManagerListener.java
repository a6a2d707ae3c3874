package com.garbevan.api.manager;

/**
 * Hears what happens to a splash dialog shown by SplashManager.showSplash.
 */
public interface SplashManagerListener {

	public void onShowDialog();

	public void onTouchSplash();

	public void onTouchDismissSplash();

}
