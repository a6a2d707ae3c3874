/*
 * Checks a token pair with a signed GET and splits the returned account JSON into typed fields for
 * the subclass's five-argument onPostExecute.
 */
package com.garbevan.api.tasks;

import org.json.JSONObject;

/**
 * Checks the user's token with "/1/account/verify_credentials.json" and hands on the Twitter
 * account it belongs to.
 */
public abstract class TwitterVerifyTask extends TwitterTask {

    public TwitterVerifyTask(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        super("/1/account/verify_credentials.json", false, consumerKey, consumerSecret, token, tokenSecret);
    }

    @Override
    final Object parse(String body) throws Exception {
        return new JSONObject(body);
    }

    @Override
    protected final void onPostHttpExecute(Object result) {
        JSONObject twitterUser = (JSONObject) result;
        // optInt and optString give 0 and "" for absent fields; the whole object is passed as
        // well, for any other field.
        onPostExecute(twitterUser.optInt("id"), twitterUser.optString("id_str"),
                twitterUser.optString("screen_name"), twitterUser.optString("name"), twitterUser);
    }

    protected abstract void onPostExecute(int userId, String idString, String screenName, String displayName, JSONObject twitterUser);
}
