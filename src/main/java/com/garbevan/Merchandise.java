/*
 * Merchandise keeps the MerchandiseModel reference it is given, and getItemId and toJSONObject
 * read the model's fields on each call, so later changes to the model show through. The JSON
 * written holds id, name, item_id, description, multiple and the min_version and max_version
 * bounds.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.MerchandiseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A store product that sells an item (multiple of it at a time).
 */
public class Merchandise implements JSONSerializable {
	private MerchandiseModel model;

	public Merchandise(MerchandiseModel model) {
		this.model = model;
	}

	public String getItemId() {
		return model.item_id;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", model.id);
			object.put("name", model.name);
			object.put("item_id", model.item_id);
			object.put("description", model.description);
			object.put("multiple", model.multiple);
			object.put("min_version", model.min_version);
			object.put("max_version", model.max_version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
