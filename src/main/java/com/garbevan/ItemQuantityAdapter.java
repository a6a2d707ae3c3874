/*
 * Answers a quantity query for one item from the user's ownership map. Exceptions become a
 * GarbevanError failure. On success, the map entry for the item is looked up and handed to the
 * listener.
 */
package com.garbevan;

import com.garbevan.api.manager.ItemOwnershipListener;

import java.util.HashMap;

final class ItemQuantityAdapter implements ItemOwnershipListener {
	
	final GarbevanController controller;
	private final Garbevan.GetQuantityOfItemListener listener;
	private final int itemId;
	
	ItemQuantityAdapter(GarbevanController controller,
			Garbevan.GetQuantityOfItemListener listener, int itemId) {
		super();
		this.controller = controller;
		this.listener = listener;
		this.itemId = itemId;
	}

	@Override
	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	@Override
	public void onException(Exception e) {
		listener.onFailure(new GarbevanError("", e));
	}

	@Override
	public void onSuccess(HashMap items) {
		ItemOwnership item;
		// The map is keyed by the item id as a string, so itemId 42 is looked up as "42".
		item = (ItemOwnership) items.get(String.valueOf(itemId));
		// Items the user does not own are reported with a quantity of zero
		if (item == null)
			item = new ItemOwnership(String.valueOf(itemId), 0);
		listener.onSuccess(item);
	}

	@Override
	public void onComplete() { }
}
