package com.garbevan.api.networklmpl.http;

import com.garbevan.api.tasks.HttpDownloadTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

public class HTTPDownload {
	private String url = "";
	private HTTPDownload.downloaderWithURLListener listener;
	
	public static HTTPDownload downloadFileFromUrlInBackground(String url, List parameters, final HTTPDownload.downloadFileFromURLInBackgroundListener listener) {
		HTTPDownload downloader = downloaderWithURL(url, new HTTPDownload.downloaderWithURLListener() {
			@Override
			public void onSuccess(String response) {
				listener.onSuccess(response);
			}

			@Override
			public void onFailure(HttpFailureException e) {
				listener.onFailure(e);
			}
		});
		new HttpDownloadTask(downloader).execute(parameters);
		return downloader;
	}

	public static HTTPDownload downloadJSONFromURLInBackground(String url, List parameters, HTTPDownload.downloadJSONFromURLInBackgroundListener listener) {
        HTTPDownload downloader = downloaderWithURL(url, new JsonDownloadListenerAdapter(listener));
        new HttpDownloadTask(downloader).execute(parameters);
        return downloader;
    }

    private static HTTPDownload downloaderWithURL(String url,
			HTTPDownload.downloaderWithURLListener listener) {
    	PNLog.i(LogFilter.HTTP_REQUEST, "url = " + url);
		HTTPDownload call = new HTTPDownload();
		call.url = url;
		call.listener = listener;
		return call;
	}
    
    public HTTPDownload.downloaderWithURLListener getListener() {
    	return listener;
    }

    public String getUrl() {
		return url;
	}

    /**
     * Listener for HTTPDownload#downloadFileFromUrlInBackground
     */
    public interface downloadFileFromURLInBackgroundListener {

        /**
         * Called when the download succeeds.
         *
         * @param response response
         */
        public void onSuccess(String response);


        /**
         * Called when the download fails.
         *
         * @param e exception
         */
        public void onFailure(HttpFailureException e);

    }

    /**
     * Listener for HTTPDownload#downloadJSONFromURLInBackground
     */
    public interface downloadJSONFromURLInBackgroundListener {

        /**
         * Called when the download succeeds.
         *
         * @param response response
         */
        void onSuccess(String response);


        /**
         * Called when the download fails.
         *
         * @param e exception
         */
        void onFailure(HttpFailureException e);

    }

    /**
     * Listener held by an HTTPDownload
     */
    public interface downloaderWithURLListener {

        /**
         * Called when the download succeeds.
         *
         * @param response response
         */
        void onSuccess(String response);


        /**
         * Called when the download fails.
         *
         * @param e exception
         */
        void onFailure(HttpFailureException e);

    }
}
