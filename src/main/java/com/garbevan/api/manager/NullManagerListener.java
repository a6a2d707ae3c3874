package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * A listener that ignores results. Errors go to the global Garbevan listener when asked for,
 * otherwise to the delegate, otherwise they are logged. The two modes exclude each other: a
 * delegate never uses the Garbevan listener.
 */
public class NullManagerListener implements ManagerListener {
	
	private final boolean isUsingToGarbevanListener;
	public final ManagerListener delegate;
	
	
	public NullManagerListener(boolean useGarbevanListener) {
		isUsingToGarbevanListener = useGarbevanListener;
		delegate = null;
	}
	
	
	public NullManagerListener(ManagerListener delegate) {
		isUsingToGarbevanListener = false;
		this.delegate = delegate;
	}

	
	/**
	 * Does nothing when there is no delegate.
	 */
	public final void delegateOnComplete() {
		if (delegate != null) {
			delegate.onComplete();
		}
	}
	
	
	@Override
	public void onComplete() {
		// does-nothing
	}

	
	@Override
	public void onException(Exception e) {
		if ( isUsingToGarbevanListener ) {
			GarbevanController controller = GarbevanController.getInstance();
			controller
				.getGarbevanListener()
				.onException(e);
		} else if (delegate != null) {
			// Unlike onFailure, an exception does not also call the delegate's onComplete.
			delegate.onException(e);
		} else {
			e.printStackTrace();
		}
	}

	
	@Override
	public void onFailure(GarbevanError error) {
		if ( isUsingToGarbevanListener ) {
			GarbevanController controller = GarbevanController.getInstance();
			controller
				.getGarbevanListener()
				.onFailure(error);
		} else if (delegate != null) {
			delegate.onFailure(error);
			delegate.onComplete(); // notify to delegate to finish event chain
		} else {
			PNLog.e(
				LogFilter.GARBEVAN_CONTROLLER, 
				error.toString()
			);
		}
	}

}
