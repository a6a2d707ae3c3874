package com.garbevan.api.tasks;

import com.garbevan.api.manager.DeviceManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/device/transfer" to move the user to a new device id.
 */
public class DeviceTransferTask extends GarbevanTask {

    public DeviceTransferTask(HTTPService httpService, DeviceManagerListener listener) {
        super(httpService, "/device/transfer", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((DeviceManagerListener) mListener).onTransferSuccess();
    }
}
