package com.garbevan.api.tasks;

import android.os.AsyncTask;

import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.List;

import org.json.JSONObject;

/**
 * Sends one GET or POST off the UI thread and parses the body as a JSON object. The object with
 * its text, or the exception that stopped the request or the parse, is handed on the UI thread to
 * the matching onPostExecute.
 */
public abstract class JsonTask extends AsyncTask<List, Void, Object> {

    /**
     * Time in ms at which the latest request started. HttpEventObserver reads it from its own
     * thread to decide when the session needs a keep-alive.
     */
    public static volatile long lastHttpRequestTime;

    private final HTTPService mHttpService;
    private final String mUrl;
    private final boolean mIsPOST;
    private String mResponse;

    public JsonTask(HTTPService httpService, String url, boolean isPOST) {
        mHttpService = httpService;
        mUrl = url;
        mIsPOST = isPOST;
    }

    @Override
    protected Object doInBackground(List... params) {
        lastHttpRequestTime = System.currentTimeMillis();
        List p = (params != null && params.length > 0) ? params[0] : null;
        try {
            mResponse = mIsPOST ? mHttpService.postRequestWithUrl(mUrl, p, null)
                    : mHttpService.getRequestWithUrl(mUrl, p);
            return new JSONObject(mResponse);
        } catch (Exception e) {
            // An HTTP error, a null body or a body that is not a JSON object all end here.
            return e;
        }
    }

    @Override
    protected final void onPostExecute(Object result) {
        if (result instanceof JSONObject) {
            onPostExecute((JSONObject) result, mResponse);
        } else {
            onPostExecute((Exception) result);
        }
    }

    abstract protected void onPostExecute(JSONObject json, String originalJson);

    abstract protected void onPostExecute(Exception e);
}
