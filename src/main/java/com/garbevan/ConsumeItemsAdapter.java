/*
 * Forwards item-consumption results to a ConsumeItemListener. Exceptions are turned into a
 * GarbevanError failure, so the listener only ever sees success or failure.
 */
package com.garbevan;

import com.garbevan.api.manager.ItemConsumeItemsListener;

import java.util.List;

final class ConsumeItemsAdapter implements ItemConsumeItemsListener {

	final GarbevanController controller;
	private final Garbevan.ConsumeItemListener listener;
	
	ConsumeItemsAdapter(GarbevanController controller,
			Garbevan.ConsumeItemListener listener) {
		this.controller = controller;
		this.listener = listener;
	}
	
	@Override
	public void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	@Override
	public void onException(Exception e) {
		listener.onFailure(new GarbevanError("", e));
	}

	@Override
	public void onSuccess(List items) {
		listener.onSuccess(items);
	}

	/**
	 * Completion carries no data for the listener, so it is ignored.
	 */
	@Override
	public void onComplete() { }

}
