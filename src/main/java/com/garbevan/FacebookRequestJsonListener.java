package com.garbevan;

import com.garbevan.api.networklmpl.http.HTTPDownload.downloadJSONFromURLInBackgroundListener;
import com.garbevan.api.networklmpl.http.HttpFailureException;

/**
 * Adapter for the {@link Garbevan.RequestToFacebookListener}. Passes the callback result to the user of the library.
 */
final class FacebookRequestJsonListener implements downloadJSONFromURLInBackgroundListener {
    private final Garbevan.RequestToFacebookListener listener;
    final GarbevanController controller;

    FacebookRequestJsonListener(GarbevanController controller, Garbevan.RequestToFacebookListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    /**
     * The JSON response arrives as a string and is passed on without parsing.
     */
    @Override
    public void onSuccess(String response) {
        listener.onSuccess(response);
    }

    @Override
    public void onFailure(HttpFailureException exception) {
        // The HTTP failure exception is forwarded as it is, with no conversion to GarbevanError.
        listener.onFailure(exception);
    }
}
