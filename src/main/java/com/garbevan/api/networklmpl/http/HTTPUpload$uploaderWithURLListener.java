package com.garbevan.api.networklmpl.http;

/**
 * Listener held by an HTTPUpload
 */
public interface HTTPUpload$uploaderWithURLListener {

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
