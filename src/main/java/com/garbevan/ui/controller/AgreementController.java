/*
 * Serves the agreement request by keeping it pending until the asynchronous agreement fetch
 * reports to its listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;

public class AgreementController extends NativeController {
	
	// /agreement/show
	public void show() {
		request.waitForServerResponse();
		GarbevanController.getInstance().getAgreement( new AgreementShowListener(this, request.defaultManagerListener) );
	}
	public void agree() {
		// Do nothing
	}
}
