/*
 * Starts an AsyncDownload for an HTTPDownload and relays its outcome to the download's listener
 * through performBlockOnCallbackThread. doInBackground only starts the download and returns null,
 * so the outcome arrives through HttpDownloadListener and not through onPostExecute.
 */
package com.garbevan.api.tasks;

import android.os.AsyncTask;
import android.os.Bundle;

import com.garbevan.api.networklmpl.http.AsyncDownload;
import com.garbevan.api.networklmpl.http.HTTPDownload;
import com.garbevan.api.networklmpl.http.HTTPDownload.downloaderWithURLListener;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

public class HttpDownloadTask extends AsyncTask<List, Void, String> {
    private HTTPDownload mHTTPDownload;

    Bundle resultDictionary;

    HttpFailureException mHttpFailureException;

    public HttpDownloadTask(HTTPDownload download) {
        mHTTPDownload = download;
        resultDictionary = new Bundle();
    }

    protected String doInBackground(List... params) {
        final String url = mHTTPDownload.getUrl();
        // Only the first parameter list is used; called with no arguments, params[0] throws.
        new AsyncDownload().downloadFromURL(url, params[0], new HttpDownloadListener(this));
        return null;
    }

    protected void onPostExecute(String result) {

    }

    public void performBlockOnCallbackThread(Bundle resultDictionary) {
        PNLog.i(LogFilter.HTTP_REQUEST, "Call performBlockOnCallbackThread");
        HTTPDownload.downloaderWithURLListener listener = mHTTPDownload.getListener();

        // A missing resultData string means failure, and the listener then gets whatever exception
        // HttpDownloadListener stored.
        if (resultDictionary.getString("resultData") == null) {
            listener.onFailure(mHttpFailureException);
        } else {
            listener.onSuccess(resultDictionary.getString("resultData"));
        }
    }
}
