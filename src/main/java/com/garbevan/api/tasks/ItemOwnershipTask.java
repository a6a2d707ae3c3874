package com.garbevan.api.tasks;

import com.garbevan.ItemOwnership;
import com.garbevan.api.manager.ItemOwnershipListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/item/ownerships" and hands on the current user's ownerships keyed by item id.
 */
public class ItemOwnershipTask extends GarbevanTask {

    public ItemOwnershipTask(HTTPService httpService, ItemOwnershipListener listener) {
        super(httpService, "/item/ownerships", listener, false);
    }

    private HashMap getOwnerships(JSONArray ownershipArray) throws JSONException {
        HashMap ownerships = new HashMap();
        for (int i = 0; i < ownershipArray.length(); i++) {
            JSONObject object = ownershipArray.getJSONObject(i);
            String itemId = object.getString("item_id");
            ownerships.put(itemId, new ItemOwnership(itemId, object.getInt("quantity")));
        }
        return ownerships;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((ItemOwnershipListener) mListener).onSuccess(getOwnerships(json.getJSONArray("ownerships")));
    }
}
