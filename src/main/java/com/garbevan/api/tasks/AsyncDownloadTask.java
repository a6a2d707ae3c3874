/*
 * Runs one HTTP request for an AsyncDownload off the main thread and reports the reply body or the
 * failure to the download's URL listener. doInBackground picks GET when the first parameter list
 * holds exactly one pair and POST otherwise, and keeps any HttpFailureException in a field.
 * onPostExecute then runs on the UI thread and reads that field, so a null message is its only
 * failure signal.
 */
package com.garbevan.api.tasks;

import android.os.AsyncTask;

import com.garbevan.api.networklmpl.http.AsyncDownload;
import com.garbevan.api.networklmpl.http.AsyncDownload.downloadFromURLInterface;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class AsyncDownloadTask extends AsyncTask<List<BasicNameValuePair>, Integer, String> {

    private AsyncDownload mAsyncDownload;

    /**
     * Set only when a request throws; it stays null when no parameters were given, so onFailure
     * can then receive null.
     */
    private HttpFailureException mHttpFailureException;

    public AsyncDownloadTask(AsyncDownload download) {
        mAsyncDownload = download;
    }

    protected String doInBackground(List<BasicNameValuePair>... params) {

        final String url = mAsyncDownload.geturl();
        PNLog.i(LogFilter.HTTP_REQUEST, "To : " + url);

        String message = null;

        // With no parameter list at all, no request is made and null is returned, which
        // onPostExecute reports as a failure.
        if (params != null && params.length > 0) {
            PNLog.i(LogFilter.HTTP_REQUEST, "params[0] size:" + String.valueOf(params[0].size()));
            // Exactly one pair means GET, and zero or two or more pairs fall to POST. For example,
            // [("id","5")] goes out as GET, while an empty list is POSTed with no fields.
            if (1 == params[0].size()) {
                PNLog.i(LogFilter.HTTP_REQUEST, "Start GET");
                HTTPService service = new HTTPService();
                try {
                    message = service.getRequestWithUrl(url, params[0]);
                } catch (HttpFailureException e) {
                    e.printStackTrace();
                    if (e.status != 0) {
                        PNLog.i(LogFilter.HTTP_REQUEST, String.valueOf(e.status));
                    }
                    mHttpFailureException = e;
                }
            } else {
                PNLog.i(LogFilter.HTTP_REQUEST, "Start POST");
                // Each pair is copied into a new instance so its name and value can be logged
                // along the way.
                List p = new ArrayList();
                for (BasicNameValuePair param : params[0]) {
                    final String name = param.getName();
                    final String value = param.getValue();
                    PNLog.i(LogFilter.HTTP_REQUEST, String.format("%s=%s", name, value));
                    p.add(new BasicNameValuePair(name, value));
                }
                HTTPService service = new HTTPService();
                try {
                    message = service.postRequestWithUrl(url, p, null);
                } catch (HttpFailureException e) {
                    e.printStackTrace();
                    mHttpFailureException = e;
                }
            }
        }
        return message;
    }

    protected void onProgressUpdate(Integer... progress) {
    }

    protected void onPostExecute(String message) {
        PNLog.i(LogFilter.HTTP_REQUEST, "onPostExecute->message[" + message + "]");
        AsyncDownload.downloadFromURLInterface listener = mAsyncDownload.getURLListener();
        // A null message covers both a thrown failure and a reply that came back as null.
        if (message != null) {
            listener.onSuccess(message);
        } else {
            listener.onFailure(mHttpFailureException);
        }
    }
}
