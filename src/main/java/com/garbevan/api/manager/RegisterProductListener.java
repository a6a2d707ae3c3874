package com.garbevan.api.manager;

import java.util.HashMap;

/**
 * Callback for the registration of a purchase with the server.
 */
public interface RegisterProductListener extends ManagerListener {

	/**
	 * @param ownerships ItemOwnership by item id string, after the purchase.
	 */
	public void onSuccess(HashMap ownerships);

}
