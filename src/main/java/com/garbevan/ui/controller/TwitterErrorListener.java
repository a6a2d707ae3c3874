package com.garbevan.ui.controller;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.NullManagerListener;

/**
 * Turns manager exceptions and failures into error replies on the Twitter controller's pending
 * request, using a fixed text when the exception or error is null, and fires the request callback.
 */
final class TwitterErrorListener extends NullManagerListener {
	final TwitterController controller;

	TwitterErrorListener(final TwitterController controller) {
		super(false);
		this.controller = controller;
	}

	@Override
	public final void onException(Exception exn) {
		controller.request.setAsError(exn == null ? "happend exception"
				: exn.getMessage());
		controller.request.performCallback();
	}

	@Override
	public final void onFailure(GarbevanError error) {
		controller.request.setAsError(error == null ? "happend error"
				: error.message);
		controller.request.performCallback();
	}
}
