package com.garbevan.api.networklmpl.http;

import android.os.AsyncTask;

import com.garbevan.api.tasks.HttpUploadTask;

import java.util.List;

public class HTTPUpload {
	private String url = "";
	private HTTPUpload.uploaderWithURLListener urlListener;
	private HTTPUpload.uploadFileToURLListener fileListener;

	public HTTPUpload.uploadFileToURLListener getFileListener() {
		return fileListener;
	}

	public HTTPUpload.uploaderWithURLListener getURLListener() {
		return urlListener;
	}

	public String getUrl() {
		return url;
	}

	public void performBlockOnCallbackThread(List param) {

	}

	public HTTPUpload uploadFileToURL(String url, List parameters,
			HTTPUpload.uploadFileToURLListener listener) {
		HTTPUpload call = uploaderWithURL(url, new UploadLogListener(this));
		call.fileListener = listener;
		// Off the serial executor: the task waits for a request that runs on it.
		new HttpUploadTask(call).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);
		return call;
	}

	public void uploadInBackgroundWithParameter(List param) {

	}

	public HTTPUpload uploaderWithURL(String url,
			HTTPUpload.uploaderWithURLListener urlListener) {
		HTTPUpload call = new HTTPUpload();
		call.url = url;
		call.urlListener = urlListener;
		return call;
	}

    /**
     * Listener for HTTPUpload#uploadFileToURL
     */
    public interface uploadFileToURLListener {

        /**
         * Called when the upload succeeds.
         *
         * @param response response
         */
        void onSuccess(String response);


        /**
         * Called when the upload fails.
         *
         * @param e exception
         */
        void onFailure(HttpFailureException e);

    }

    /**
     * Listener held by an HTTPUpload
     */
    public interface uploaderWithURLListener {

        /**
         * Called when the upload succeeds.
         *
         * @param response response
         */
        void onSuccess(String response);


        /**
         * Called when the upload fails.
         *
         * @param e exception
         */
        void onFailure(HttpFailureException e);

    }
}
