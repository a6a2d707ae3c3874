/*
 * Passes false to the controller's setShowUpdatingDialog each time its dialog is dismissed,
 * whatever closed it. No other state is touched.
 */
package com.garbevan.api.manager;

import android.content.DialogInterface;

import com.garbevan.GarbevanController;

final class UpdateDialogDismissListener implements DialogInterface.OnDismissListener {

	private final GarbevanController controller;
	final ForceUpdateManager manager;

	UpdateDialogDismissListener(ForceUpdateManager forceUpdateManager,
			GarbevanController controller) {
		this.manager = forceUpdateManager;
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		controller.setShowUpdatingDialog(false);
	}

}
