/*
 * Posts one status through TwitterTask and reports to an optional listener: success calls
 * onTwitterSaySuccess and then onComplete, while failure calls only onException.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.TwitterManagerListener;

/**
 * Posts a status to the user's timeline through "/1/statuses/update.json".
 */
public class TwitterSayTask extends TwitterTask {

    /**
     * May be null; each callback checks it first.
     */
    private final TwitterManagerListener mListener;

    public TwitterSayTask(TwitterManagerListener listener, String consumerKey, String consumerSecret, String token, String tokenSecret) {
        super("/1/statuses/update.json", true, consumerKey, consumerSecret, token, tokenSecret);
        mListener = listener;
    }

    /**
     * The posted status is not read.
     */
    @Override
    final Object parse(String body) {
        // The body is passed through unchanged only because the base class needs a result.
        return body;
    }

    @Override
    protected final void onPostHttpExecute(Object result) {
        if (mListener != null) {
            mListener.onTwitterSaySuccess();
            mListener.onComplete();
        }
    }

    @Override
    protected final void onPostExecute(Exception e) {
        if (mListener != null) {
            // onComplete is not called on this path.
            mListener.onException(e);
        }
    }
}
