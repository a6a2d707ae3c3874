/*
 * Starts a purchase by merchandise id and acts as its own PurchaseProductListener, so onSuccess or
 * onFailure finishes the pending request. history goes through the generic asynchronous request
 * path.
 */
package com.garbevan.ui.controller;

import com.garbevan.Garbevan.PurchaseProductListener;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;

public class PurchaseController extends NativeController implements PurchaseProductListener {
	
	// /purchase/requestPurchase
	public void requestPurchase() {
		request.waitForServerResponse();
		
		GarbevanController.getInstance().purchaseProductWithProductIdentifier((String) request.getParams().get("merchandise_id"), this);
	}
	
	// /purchase/history
	public void history() {
		asyncRequest("/purchase/history");
	}

	@Override
	public void onFailure(GarbevanError e) {
		request.setAsError(e.code);
		request.performCallback();
	}

	@Override
	public void onSuccess() {
		request.setAsOk();
		request.performCallback();
	}
	
}
