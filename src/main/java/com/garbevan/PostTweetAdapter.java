package com.garbevan;

import com.garbevan.api.manager.NullTwitterManagerListener;

/**
 * Adapter for the Twitter manager listener.
 * Passes the callback to the user of the library.
 */
final class PostTweetAdapter extends NullTwitterManagerListener {
	final GarbevanController controller;
	private final Garbevan.PostTweetListener listener;

	PostTweetAdapter(GarbevanController controller, Garbevan.PostTweetListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	@Override
    public void onException(Exception exception) {
        // The listener has one failure path: the exception is wrapped in a GarbevanError.
        listener.onFailure(new GarbevanError(null, exception));
    }

	@Override
    public void onFailure(GarbevanError error) {
        listener.onFailure(error);
    }

	@Override
    public void onTwitterSaySuccess() {
        listener.onSuccess();
    }
}
