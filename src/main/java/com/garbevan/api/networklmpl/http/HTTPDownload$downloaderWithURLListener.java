package com.garbevan.api.networklmpl.http;

/**
 * Listener held by an HTTPDownload
 */
public interface HTTPDownload$downloaderWithURLListener {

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
