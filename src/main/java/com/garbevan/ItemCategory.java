package com.garbevan;

import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.networklmpl.http.models.ItemCategoryModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of an item category of the game's master data.
 */
public class ItemCategory implements JSONSerializable {
	private String id;
	private String name;
	/** true for the category of the game's coins. */
	private boolean isCoin;

	public ItemCategory() {}

	public ItemCategory(ItemCategoryModel model) {
		id = model.id;
		name = model.name;
		isCoin = model.is_coin;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Decided by the category of the master data that has this id, so a category that holds only
	 * an id answers too. An unknown id is no coin category.
	 */
	public boolean isCoinCategory() {
		if (id == null) return false;
		for (Object one : MasterManager.getInstance().getCategories()) {
			ItemCategory category = (ItemCategory) one;
			if (id.equals(category.id)) {
				return category.isCoin;
			}
		}
		return false;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("is_coin", isCoin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
