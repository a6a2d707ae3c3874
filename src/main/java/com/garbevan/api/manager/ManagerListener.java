package com.garbevan.api.manager;

import com.garbevan.GarbevanError;

/**
 * Common end of every manager request. A task calls one success method of the sub-interface, or
 * onFailure for an error reply, and then onComplete; a failed connection calls only onException.
 */
public interface ManagerListener {

	public void onComplete();

	public void onException(Exception e);

	public void onFailure(GarbevanError error);

}
