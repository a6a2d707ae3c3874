/*
 * Implements both download callbacks with empty bodies, so success and failure are ignored.
 */
package com.garbevan.api.networklmpl.http;

final class NoOpDownloadListener implements HTTPDownload.downloaderWithURLListener {
    @Override public final void onSuccess(String response) {
    }

    @Override public final void onFailure(HttpFailureException e) {
    }
}
