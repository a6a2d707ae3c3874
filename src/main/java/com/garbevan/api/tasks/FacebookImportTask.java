/*
 * Asks the server to import the user's Facebook friends and reports success to the listener.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts to "/facebook/import_graph" so the server imports the user's Facebook friends.
 */
public class FacebookImportTask extends GarbevanTask {

    public FacebookImportTask(HTTPService httpService, FacebookManagerListener listener) {
        // The server path is fixed, and true makes the request a POST.
        super(httpService, "/facebook/import_graph", listener, true);
    }

    /**
     * Nothing from the response is passed on; only the fact of success reaches the listener.
     */
    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        ((FacebookManagerListener) mListener).onFacebookImportGraphSuccess();
    }
}
