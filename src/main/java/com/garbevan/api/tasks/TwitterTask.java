/*
 * Runs one OAuth 1.0 signed Twitter request off the UI thread: doInBackground collects the request
 * pairs, builds and signs the OAuth pairs, sends them in an Authorization header through
 * HTTPService and hands the body to the subclass's parse. Any exception along the way, parse
 * included, becomes the task's result instead of being thrown, and onPostExecute(Object) then
 * routes it on the UI thread to onPostExecute(Exception) or onPostHttpExecute. Subclasses pick the
 * path and the method in the constructor and supply parse and both callbacks.
 */
package com.garbevan.api.tasks;

import android.os.AsyncTask;

import com.garbevan.InternalSettings;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.util.OAuthUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.HeaderGroup;

/**
 * Sends one OAuth-signed request to the Twitter API at InternalSettings.mTwitterApiBase and hands
 * the parsed reply, or the exception, to the subclass on the UI thread.
 */
abstract class TwitterTask extends AsyncTask<List, Void, Object> {

    private final String mUrl;
    private final boolean mIsPOST;
    private final String mConsumerKey;
    private final String mConsumerSecret;
    private final String mToken;
    private final String mTokenSecret;

    TwitterTask(String path, boolean isPOST, String consumerKey, String consumerSecret, String token, String tokenSecret) {
        // The same string serves as the request URL and in the signature, so the two always agree.
        mUrl = InternalSettings.mTwitterApiBase + path;
        mIsPOST = isPOST;
        mConsumerKey = consumerKey;
        mConsumerSecret = consumerSecret;
        mToken = token;
        mTokenSecret = tokenSecret;
    }

    /**
     * Turns the reply body into the result handed to onPostHttpExecute.
     */
    abstract Object parse(String body) throws Exception;

    @Override
    protected Object doInBackground(List... params) {
        try {
            // Pairs without a value (an unknown screen_name) are left out of the request.
            List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>();
            // Only the first list passed to execute is read; with no list the request carries only
            // the OAuth pairs.
            if (params != null && params.length > 0 && params[0] != null) {
                for (NameValuePair pair : (List<NameValuePair>) params[0]) {
                    if (pair.getValue() != null) {
                        requestParams.add(new BasicNameValuePair(pair.getName(), pair.getValue()));
                    }
                }
            }

            List<BasicNameValuePair> oauthParams = new ArrayList<BasicNameValuePair>();
            oauthParams.add(new BasicNameValuePair("oauth_consumer_key", mConsumerKey));
            oauthParams.add(new BasicNameValuePair("oauth_nonce", OAuthUtil.getNonce()));
            oauthParams.add(new BasicNameValuePair("oauth_signature_method", "HMAC-SHA1"));
            // Seconds, not milliseconds: 12,345 ms gives "12".
            oauthParams.add(new BasicNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
            // Left out when null, as in the access token exchange, which passes no token.
            if (mToken != null) {
                oauthParams.add(new BasicNameValuePair("oauth_token", mToken));
            }
            oauthParams.add(new BasicNameValuePair("oauth_version", "1.0"));

            // The signature covers both the OAuth pairs and the request pairs, and it is computed
            // on a copy, so oauth_signature itself is not part of what is signed.
            List<BasicNameValuePair> signed = new ArrayList<BasicNameValuePair>(oauthParams);
            signed.addAll(requestParams);
            // Added only after signing; the request pairs stay out of the header and travel
            // through HTTPService.
            oauthParams.add(new BasicNameValuePair("oauth_signature",
                    OAuthUtil.sign(mIsPOST, mUrl, signed, mConsumerSecret, mTokenSecret)));

            HeaderGroup headers = new HeaderGroup();
            headers.addHeader(new BasicHeader("Authorization", OAuthUtil.createOAuthHeaderParameter(oauthParams)));

            HTTPService http = new HTTPService();
            String body = mIsPOST ? http.postRequestWithUrl(mUrl, requestParams, headers)
                    : http.getRequestWithUrl(mUrl, requestParams, headers);
            return parse(body);
        } catch (Exception e) {
            // Returned rather than thrown, so the failure reaches the UI thread through
            // onPostExecute.
            return e;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result instanceof Exception) {
            // The cast selects the abstract Exception overload rather than calling this method
            // again.
            onPostExecute((Exception) result);
        } else {
            // A null from parse, as TwitterAccessTokenTask gives for a reply with no token, also
            // lands here because null is not an Exception.
            onPostHttpExecute(result);
        }
    }

    protected abstract void onPostHttpExecute(Object result);

    protected abstract void onPostExecute(Exception e);
}
