package com.garbevan.api.manager;

import java.util.HashMap;

/**
 * Callback for the item ownerships request.
 */
public interface ItemOwnershipListener extends ManagerListener {

	/**
	 * @param ownerships ItemOwnership by item id string.
	 */
	public void onSuccess(HashMap ownerships);

}
