package com.garbevan.api.tasks;

import org.json.JSONObject;

/**
 * Gets the ids of the accounts a Twitter user follows from "/1/friends/ids.json".
 * onPostHttpExecute gets them as a JSONArray.
 */
public abstract class TwitterFriendsIdsTask extends TwitterTask {

    public TwitterFriendsIdsTask(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        super("/1/friends/ids.json", false, consumerKey, consumerSecret, token, tokenSecret);
    }

    @Override
    final Object parse(String body) throws Exception {
        return new JSONObject(body).getJSONArray("ids");
    }
}
