/*
 * Whenever the dialog it is attached to is dismissed, for any reason, passes false to the
 * controller's setShowUpdatingDialog. Nothing else changes on dismissal.
 */
package com.garbevan.api.manager;

import android.content.DialogInterface;

import com.garbevan.GarbevanController;

final class UpdateDialogDismissCallback implements DialogInterface.OnDismissListener {

	private final GarbevanController controller;
	final ForceUpdateManager manager;

	UpdateDialogDismissCallback(ForceUpdateManager forceUpdateManager,
			GarbevanController controller) {
		this.manager = forceUpdateManager;
		this.controller = controller;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		controller.setShowUpdatingDialog(false);
	}

}
