/*
 * Unlinks Facebook through the shared social unlink endpoint and hands on the updated user from
 * the response.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/social/unlink" for Facebook and hands on the unlinked user.
 */
public class FacebookUnlinkTask extends GarbevanTask {

    public FacebookUnlinkTask(HTTPService httpService, FacebookManagerListener listener) {
        super(httpService, "/social/unlink", listener, true);
    }

    /**
     * A response without a "user" object makes getJSONObject throw JSONException, which this
     * method passes on.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((FacebookManagerListener) mListener).onFacebookUnlinkSuccess(new UserModel(json.getJSONObject("user")));
    }
}
