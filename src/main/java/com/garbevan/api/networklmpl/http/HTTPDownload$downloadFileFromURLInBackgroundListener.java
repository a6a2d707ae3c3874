package com.garbevan.api.networklmpl.http;

/**
 * Listener for HTTPDownload#downloadFileFromUrlInBackground
 */
public interface HTTPDownload$downloadFileFromURLInBackgroundListener {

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
