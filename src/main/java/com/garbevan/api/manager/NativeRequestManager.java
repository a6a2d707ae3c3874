package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.api.tasks.NativeRequestTask;
import com.garbevan.ui.NativeRequest;

/**
 * Builds the task that passes a web UI request on to the server. The caller executes it.
 */
public class NativeRequestManager {

	/**
	 * @param apiPath such as "/user/follow"
	 */
	public NativeRequestTask request(NativeRequest request, String apiPath) {
		return new NativeRequestTask(GarbevanController.getInstance().getHttpService(), apiPath, request);
	}

}
