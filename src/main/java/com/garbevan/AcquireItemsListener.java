package com.garbevan;

import com.garbevan.api.manager.ItemAcquireItemsListener;

import java.util.List;

/**
 * Passes the results of acquiring items to the listener of the user of the library.
 */
final class AcquireItemsListener implements ItemAcquireItemsListener {
	private final Garbevan.AcquireItemListener listener;
	final GarbevanController controller;

	AcquireItemsListener(GarbevanController controller, Garbevan.AcquireItemListener listener) {
		this.controller = controller;
		this.listener = listener;
	}

	/**
	 * Completion needs no action, since results arrive through success or failure.
	 */
	@Override
	public void onComplete() {
	}

	@Override
    public void onException(Exception exception) {
		// An exception is wrapped in a GarbevanError with an empty message, so the listener has only
		// one failure path.
		this.listener.onFailure(new GarbevanError("", exception));
	}

	@Override
	public void onFailure(GarbevanError error) {
		this.listener.onFailure(error);
	}

	@Override
	public void onSuccess(List itemModels) {
		this.listener.onSuccess(itemModels);
	}
}
