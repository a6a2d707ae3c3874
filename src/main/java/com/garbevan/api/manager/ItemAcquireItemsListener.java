package com.garbevan.api.manager;

import java.util.List;

/**
 * Callback for ItemManager.acquireItems.
 */
public interface ItemAcquireItemsListener extends ManagerListener {

	/**
	 * @param ownerships the ItemOwnership of each acquired item, as the server now holds it.
	 */
	public void onSuccess(List ownerships);

}
