package com.garbevan.api.tasks;

import com.garbevan.api.manager.RegisterProductListener;
import com.garbevan.api.networklmpl.http.HTTPService;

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

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RegisterProductListener) mListener).onSuccess(getOwnerships(json.getJSONArray("ownerships")));
    }
}
