/*
 * Sends a report to the server and, when a listener is present, tells it that the report was
 * accepted.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.manager.ReportManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts a report text and its level to "/introspection/report".
 */
public class IntrospectionReportTask extends GarbevanTask {

    public IntrospectionReportTask(HTTPService httpService, ReportManagerListener listener) {
        // true makes this a POST.
        super(httpService, "/introspection/report", listener, true);
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        // Unlike the other tasks here, this one allows a null listener, and the success then goes
        // unheard.
        if (mListener != null) {
            ((ReportManagerListener) mListener).onReportSuccess();
        }
    }
}
