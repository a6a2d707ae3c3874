/*
 * Links a Facebook account through the shared social link endpoint and hands on the user that the
 * server returns.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/social/link" with the Facebook token and hands on the linked user.
 */
public class FacebookLinkTask extends GarbevanTask {

    public FacebookLinkTask(HTTPService httpService, FacebookManagerListener listener) {
        // The path is the same generic "/social/link" that SocialServiceManager uses.
        super(httpService, "/social/link", listener, true);
    }

    /**
     * getJSONObject throws JSONException when "user" is missing or not an object, and that
     * exception leaves this method.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((FacebookManagerListener) mListener).onFacebookLinkSuccess(new UserModel(json.getJSONObject("user")));
    }
}
