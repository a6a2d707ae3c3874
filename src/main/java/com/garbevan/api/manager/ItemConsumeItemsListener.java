package com.garbevan.api.manager;

import java.util.List;

/**
 * Callback for ItemManager.consumeItems.
 */
public interface ItemConsumeItemsListener extends ManagerListener {

	/**
	 * @param ownerships the ItemOwnership of each consumed item, as the server now holds it.
	 */
	public void onSuccess(List ownerships);

}
