package com.garbevan.api.tasks;

import com.garbevan.api.manager.ItemOwnershipListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/item/ownerships" and hands on the current user's ownerships keyed by item id.
 */
public class ItemOwnershipTask extends GarbevanTask {

    public ItemOwnershipTask(HTTPService httpService, ItemOwnershipListener listener) {
        super(httpService, "/item/ownerships", listener, false);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((ItemOwnershipListener) mListener).onSuccess(getOwnerships(json.getJSONArray("ownerships")));
    }
}
