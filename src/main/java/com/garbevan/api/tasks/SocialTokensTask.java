/*
 * Fetches the tokens of the linked social networks and passes them to the
 * SocialServiceManagerListener as a TokensModel built from the whole reply.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.SocialServiceManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.TokensModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET to "/social/tokens" and hands on the tokens of every linked network.
 */
public class SocialTokensTask extends GarbevanTask {

    public SocialTokensTask(HTTPService httpService, SocialServiceManagerListener listener) {
        super(httpService, "/social/tokens", listener, false);
    }

    /**
     * TokensModel reads the fields itself; a JSONException it throws leaves this method and the
     * listener is not called.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((SocialServiceManagerListener) mListener).onTokensSuccess(new TokensModel(json));
    }
}
