/*
 * Fires the dashboard controller's pending request callback when a dialog is dismissed, so the
 * caller receives whatever result was set beforehand, such as the error set on cancel.
 */
package com.garbevan.ui.controller;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnDismissListener {

	final DashboardController controller;

	DialogDismissListener(DashboardController controller) {
		this.controller = controller;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		controller.request.performCallback();
	}
	
}
