package com.garbevan.api.networklmpl.http;

/**
 * Listener for HTTPUpload#uploadFileToURL
 */
public interface HTTPUpload$uploadFileToURLListener {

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
