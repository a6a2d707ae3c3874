/*
 * Marks the dashboard controller's pending request as an error when a dialog is cancelled; it does
 * not fire the request's callback itself.
 */
package com.garbevan.ui.controller;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

	final DashboardController controller;

	DialogCancelListener(DashboardController controller) {
		this.controller = controller;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		controller.request.setAsError("tap cancel button.");
	}
}
