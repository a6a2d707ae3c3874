/*
 * Click listener for the splash close button: it dismisses the dialog it was given, then reports
 * the touch through the SplashDialog's mListener.
 */
package com.garbevan.ui.parts;

import android.app.Dialog;
import android.view.View;

final class SplashDismissClickListener implements View.OnClickListener {
	SplashDismissClickListener(final SplashDialog splashDialog, Dialog dialog) {
		this.splashDialog = splashDialog;
		this.dialog = dialog;
	}

	public final void onClick(final android.view.View view) {
		dialog.dismiss();
		splashDialog.mListener.onTouchDismissSplash();
	}

	private final Dialog dialog;
	final SplashDialog splashDialog;
}
