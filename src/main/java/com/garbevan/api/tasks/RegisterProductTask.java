package com.garbevan.api.tasks;

import com.garbevan.ItemOwnership;
import com.garbevan.api.manager.RegisterProductListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the Market's signed purchase data to "/purchase/register" and hands on the ownerships the
 * server then holds, keyed by item id.
 */
public class RegisterProductTask extends GarbevanTask {

    public RegisterProductTask(HTTPService httpService, RegisterProductListener listener) {
        super(httpService, "/purchase/register", listener, true);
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
        ((RegisterProductListener) mListener).onSuccess(getOwnerships(json.getJSONArray("ownerships")));
    }
}
