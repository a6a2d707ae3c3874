/*
 * Receives the result of registering item ownerships with the Garbevan server. On success it
 * updates the local item history, when the controller exists, and moves on to confirming the
 * market notifications. On an exception or a failure it reports each product to the store listener
 * and finishes the store transaction.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.api.db.ItemHistory;

import java.util.HashMap;

/**
 * Calls back after registering ownerships to Garbevan Server.
 */
final class OwnershipRegistrationListener implements ItemOwnershipListener {

	final StoreManagerService storeService;
	
	private final String[] productIds;
	private final String[] notifyIds;

	OwnershipRegistrationListener(StoreManagerService storeService,
			String[] productIds, String[] notifyIds) {
		this.storeService = storeService;
		this.productIds = productIds;
		this.notifyIds = notifyIds;

	}

	@Override
	public final void onSuccess(HashMap ownerships) {
		if (GarbevanController.getInstance() != null) {
			ItemHistory.getInstance().updateOwnerships(ownerships);
		}
		// The transaction is not finished here. confirmNotifications receives the notification IDs
		// first and the product IDs second.
		storeService.confirmNotifications(notifyIds, productIds);
	}

	@Override
	public final void onException(Exception e) {
		// An exception is turned into a fixed server communication error for each product.
		for (String productId : productIds) {
			StoreManagerService.mListener.onRegisterProductFailure(productId,
					new GarbevanError(null, 0, "in_app_billing_error", "server_communication_error",
							"Failed to register perchase information to the garbevan server"));
		}
		storeService.finishTransaction();
	}

	@Override
	public final void onFailure(GarbevanError error) {
		for (String productId : productIds) {
			StoreManagerService.mListener.onRegisterProductFailure(productId, error);
		}
		storeService.finishTransaction();
	}

	@Override
	public final void onComplete() {
	}

}
