/*
 * Logs upload success at info level and failure at warning level under HTTP_RESPONSE. It keeps a
 * reference to the HTTPUpload passed in, which its callbacks never read.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class UploadLogListener implements HTTPUpload.uploaderWithURLListener {
    final HTTPUpload upload;

    UploadLogListener(HTTPUpload upload) {
        this.upload = upload;
    }

    @Override public final void onSuccess(String response) {
        PNLog.i(LogFilter.HTTP_RESPONSE, "uploadFileToURL::onSuccess");
    }

    @Override public final void onFailure(HttpFailureException e) {
        PNLog.w(LogFilter.HTTP_RESPONSE, "uploadFileToURL::onFailure");
    }
}
