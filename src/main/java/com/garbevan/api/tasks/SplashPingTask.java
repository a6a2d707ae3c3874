package com.garbevan.api.tasks;

import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/splash/ping" to report what happened to a splash. The reply is not read and no listener is told.
 */
public class SplashPingTask extends GarbevanTask {

    public SplashPingTask(HTTPService httpService) {
        super(httpService, "/splash/ping", null, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
    }
}
