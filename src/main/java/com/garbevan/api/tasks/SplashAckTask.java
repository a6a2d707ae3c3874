package com.garbevan.api.tasks;

import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/splash/ack". The reply is not read and no listener is told.
 */
public class SplashAckTask extends GarbevanTask {

    public SplashAckTask(HTTPService httpService) {
        super(httpService, "/splash/ack", null, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
    }
}
