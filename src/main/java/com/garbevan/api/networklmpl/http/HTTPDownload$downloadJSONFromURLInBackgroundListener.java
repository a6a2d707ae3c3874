package com.garbevan.api.networklmpl.http;

/**
 * Listener for HTTPDownload#downloadJSONFromURLInBackground
 */
public interface HTTPDownload$downloadJSONFromURLInBackgroundListener {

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
