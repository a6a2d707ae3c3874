package com.garbevan;

import com.garbevan.api.util.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How many of an item the current user owns.
 */
public class ItemOwnership implements JSONSerializable {
	private String itemId;
	private int quantity;

	public ItemOwnership(String itemId, int quantity) {
		this.itemId = itemId;
		this.quantity = quantity;
	}

	/**
	 * Built from a server ownership {"item_id": ..., "quantity": ...}; the id may come as a number.
	 */
	public ItemOwnership(JSONObject json) {
		this(JSONUtil.optString(json, "item_id", null), json.optInt("quantity"));
	}

	public String getItemId() {
		return itemId;
	}
	public int getQuantity() {
		return quantity;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("item_id", itemId);
			object.put("quantity", quantity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	@Override
	public String toString() {
		return "ItemOwnership [itemId=" + itemId + ", quantity=" + quantity + "]";
	}
}
