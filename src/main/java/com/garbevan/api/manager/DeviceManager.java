/*
 * Builds and starts the request that moves a session to a new device id (udid). The parameters
 * carry the session, the new id and a verifier. The verifier is the MiscUtil.getSHA digest of the
 * game secret followed by the new id. transfer runs these parameters through a DeviceTransferTask.
 */
package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.DeviceTransferTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public final class DeviceManager {
	
	final public List paramsTransferDevice( String sessionId, String newUDID ){
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", sessionId));
		params.add(new BasicNameValuePair("udid", newUDID));
		String verifier = "";
		// Without a controller instance the secret part stays empty, so the verifier is the digest
		// of the new id alone and only a warning is logged.
		if( GarbevanController.getInstance() != null ){
			verifier = GarbevanController.getInstance().getConfig().getGameSecret();
		}else{
			PNLog.w( LogFilter.DEVICE, "GarbevanController doesn't have instance." );
		}
		verifier += newUDID;
		verifier = MiscUtil.getSHA(verifier);
		params.add(new BasicNameValuePair("verifier", verifier));
		return params;
	}
	
    final public DeviceTransferTask transfer( String sessionId, String newUDID, DeviceManagerListener listener ){
    	// Unlike paramsTransferDevice, this needs a controller instance to obtain the HTTP
    	// service.
    	HTTPService httpService = GarbevanController.getInstance().getHttpService();
    	
    	DeviceTransferTask task = new DeviceTransferTask( httpService, listener );
		List params = paramsTransferDevice( sessionId, newUDID );
		task = (DeviceTransferTask) task.execute( params );
		
    	return task;
    }
}
