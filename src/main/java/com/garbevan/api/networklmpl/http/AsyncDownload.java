/*
 * Starts a background download by storing the target URL and listener on this instance and handing
 * the instance to a new AsyncDownloadTask. The stored URL and listener can be read back through
 * geturl and getURLListener.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.api.tasks.AsyncDownloadTask;

import java.util.List;

public class AsyncDownload {

    final private String TAG = AsyncDownload.class.getSimpleName();
    final private static String CALLBACKBLOCKONSUCCESS = "onSuccess";
    final private static String CALLBACKBLOCKONFAILURE = "onFailure";
    final private static String CALLBACKBLOCKONUPDATE = "onUpdate";
    private String url = "";

    private AsyncDownload.downloadFromURLInterface urlListener;

    private String downloadedData = "";

    public void cancel() {

    }

    public void downloadFromURL(String url, AsyncDownload.downloadFromURLInterface urlListener) {
        this.url = url;
        this.urlListener = urlListener;
        // Only this overload clears downloadedData before starting; the overload that takes
        // parameters leaves it as it was.
        downloadedData = "";
        // The cast passes a null array as the varargs argument, rather than an array holding one
        // null element.
        new AsyncDownloadTask(this).execute((List[]) null);
    }

    public void downloadFromURL(String url, List parameters, AsyncDownload.downloadFromURLInterface urlListener) {
        this.url = url;
        this.urlListener = urlListener;
        new AsyncDownloadTask(this).execute(parameters);
    }

    public AsyncDownload.downloadFromURLInterface getURLListener() {
        return urlListener;
    }

    public String geturl() {
        return url;
    }

    /**
     * Listener for AsyncDownload#downloadFromURL
     */
    public interface downloadFromURLInterface {
        void onSuccess(String response);

        /**
         * @param e exception, null when no request ran
         */
        void onFailure(HttpFailureException e);

        void onUpdate(long current, long total);
    }
}
