package com.garbevan.api.tasks;

import java.net.URLDecoder;

/**
 * Exchanges a Twitter id and password for an access token through xAuth ("/oauth/access_token").
 * onPostHttpExecute gets a TwitterAccessToken, or null when the reply holds no token.
 */
public abstract class TwitterAccessTokenTask extends TwitterTask {

    public static class TwitterAccessToken {
        public String oAuthToken;
        public String oAuthTokenSecret;
    }

    public TwitterAccessTokenTask(String consumerKey, String consumerSecret) {
        super("/oauth/access_token", true, consumerKey, consumerSecret, null, null);
    }

    /**
     * The reply is form encoded: oauth_token=...&oauth_token_secret=...
     */
    @Override
    final Object parse(String body) throws Exception {
        TwitterAccessToken accessToken = new TwitterAccessToken();
        for (String pair : (body == null ? "" : body).split("&")) {
            int i = pair.indexOf('=');
            if (i < 0) continue;
            String value = URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            if (pair.startsWith("oauth_token=")) {
                accessToken.oAuthToken = value;
            } else if (pair.startsWith("oauth_token_secret=")) {
                accessToken.oAuthTokenSecret = value;
            }
        }
        return (accessToken.oAuthToken == null || accessToken.oAuthTokenSecret == null) ? null : accessToken;
    }
}
