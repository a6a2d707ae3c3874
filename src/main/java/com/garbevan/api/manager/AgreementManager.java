/*
 * Starts the agreement request by building an AgreementShowTask with the controller's HTTP service
 * and a session parameter, then runs it and returns the task. When no controller instance exists,
 * the service is null and an empty session value is sent.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.AgreementShowTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AgreementManager {

	final public AgreementShowTask show(AgreementManagerListener listener) {
		GarbevanController controller = GarbevanController.getInstance();
		HTTPService httpService = controller != null ? controller.getHttpService() : null;
		
		AgreementShowTask task = new AgreementShowTask(httpService, listener );
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		if ( GarbevanController.getInstance() != null ) {
			params.add( new BasicNameValuePair("session", GarbevanController.getSessionID() ) );
		} else {
			params.add( new BasicNameValuePair("session", "") );
		}
		task = (AgreementShowTask) task.execute(params);
		return task;
	}

}
