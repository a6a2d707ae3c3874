/*
 * Sends an HTTPUpload's parameters through AsyncDownload and blocks its background thread on a
 * semaphore until HttpUploadListener records the outcome. The recorded pair is then scanned, and
 * the upload's file listener gets either onFailure with the stored exception or onSuccess with the
 * reply. Both calls are made from the background thread.
 */
package com.garbevan.api.tasks;

import android.os.AsyncTask;

import com.garbevan.api.networklmpl.http.AsyncDownload;
import com.garbevan.api.networklmpl.http.HTTPUpload;
import com.garbevan.api.networklmpl.http.HTTPUpload.uploadFileToURLListener;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.apache.http.message.BasicNameValuePair;

public class HttpUploadTask extends AsyncTask<List<BasicNameValuePair>, Integer, String> {

    private HTTPUpload mHttpUpload;

    /**
     * Filled by HttpUploadListener with one pair named "error" or "resultData".
     */
    List resultDictionary;

    HttpFailureException mHttpFailureException;

    Semaphore mSemaphore;

    public HttpUploadTask(HTTPUpload upload) {
        mHttpUpload = upload;
        resultDictionary = new ArrayList();
    }

    protected String doInBackground(List<BasicNameValuePair>... param) {
        PNLog.i(LogFilter.HTTP_REQUEST, "Call doInBackground:");

        // Created with zero permits, so acquire blocks until a listener callback releases one. It
        // is built before the download starts so that a callback never finds it missing.
        mSemaphore = new Semaphore(0);

        new AsyncDownload().downloadFromURL(mHttpUpload.getUrl(), param[0], new HttpUploadListener(this));
        try {
            // If the thread is interrupted, the wait ends early and the result list may still be
            // empty, in which case no listener method is called.
            mSemaphore.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        performBlockOnCallbackThread(resultDictionary);
        return null;
    }

    protected void onPostExecute(String result) {
        PNLog.i(LogFilter.HTTP_REQUEST, "Call onPostExecute.");
    }

    protected void onProgressUpdate(Integer... values) {

    }

    public void performBlockOnCallbackThread(List resultDictionary) {
        PNLog.i(LogFilter.HTTP_REQUEST, "Call performBlockOnCallbackThread");

        HTTPUpload.uploadFileToURLListener listener = mHttpUpload.getFileListener();
        // The first pair named error or resultData decides which listener method runs, and the
        // loop stops after it.
        for (BasicNameValuePair resultPairs : (List<BasicNameValuePair>) resultDictionary) {
            if ("error" == resultPairs.getName()) {
                listener.onFailure(mHttpFailureException);
                break;
            }

            if ("resultData" == resultPairs.getName()) {
                listener.onSuccess(resultPairs.getValue());
                break;
            }
        }
    }

}
