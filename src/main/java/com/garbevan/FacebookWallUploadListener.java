package com.garbevan;

import com.garbevan.api.networklmpl.http.HTTPUpload.uploadFileToURLListener;
import com.garbevan.api.networklmpl.http.HttpFailureException;

/**
 * Passes the upload result to the {@link Garbevan.PostToFacebookWallListener} of the user of the library.
 */
final class FacebookWallUploadListener implements uploadFileToURLListener {
    private final Garbevan.PostToFacebookWallListener listener;
    final GarbevanController controller;

    FacebookWallUploadListener(GarbevanController controller, Garbevan.PostToFacebookWallListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * The raw response string is handed on unchanged, and parsing is left to the library user's
     * listener.
     */
    @Override
    public void onSuccess(String response) {
        listener.onSuccess(response);
    }

    @Override
    public void onFailure(HttpFailureException exception) {
        // The HTTP failure is passed on as the exception itself, not wrapped in a GarbevanError.
        listener.onFailure(exception);
    }
}
