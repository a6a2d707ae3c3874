/*
 * Forwards each callback unchanged to the wrapped JSON listener, so that listener can sit where
 * HTTPDownload expects a downloaderWithURLListener; the response is not parsed here.
 */
package com.garbevan.api.networklmpl.http;

final class JsonDownloadListenerAdapter implements HTTPDownload.downloaderWithURLListener {
    private final HTTPDownload.downloadJSONFromURLInBackgroundListener listener;

    JsonDownloadListenerAdapter(HTTPDownload.downloadJSONFromURLInBackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onFailure(HttpFailureException e) {
        listener.onFailure(e);
    }

    @Override
    public final void onSuccess(String response) {
        listener.onSuccess(response);
    }
}
