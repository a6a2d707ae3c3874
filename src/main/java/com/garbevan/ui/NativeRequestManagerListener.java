/*
 * Passes a manager call's outcome back to the web dashboard. Each outcome writes a status JSON
 * into the owning NativeRequest's response and then calls performCallback, which sends it to
 * JavaScript.
 */
package com.garbevan.ui;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class NativeRequestManagerListener implements ManagerListener {

    final NativeRequest request;
    
    NativeRequestManagerListener(NativeRequest request) {
        this.request = request;
    }

    @Override
    public final void onComplete() {
        PNLog.i(LogFilter.NATIVE_REQUEST, "onComplete called performed:"+request.mIsPerformed);
        // Only onComplete checks whether the request was already answered, so an earlier result is
        // not replaced by a plain ok. The exception and failure paths do not check, and
        // performCallback logs instead of resending.
        if ( !request.mIsPerformed ) {
            request.setAsOk();
            request.performCallback();
        }
    }

    @Override
    public final void onException(Exception e) {
        PNLog.w(LogFilter.NATIVE_REQUEST, "onException. " + ((e == null) ? "Exception is null" : e.getMessage()));
        if (e != null) {
            e.printStackTrace();
        }
        // A null exception becomes the error text "Exception is null"; otherwise the exception
        // message is used.
        request.setAsError((e == null) ? "Exception is null" : e.getMessage());
        request.performCallback();
    }

    @Override
    public final void onFailure(GarbevanError e) {
        PNLog.w(LogFilter.NATIVE_REQUEST, "onFailure:"+e);
        request.setAsError(e.code);
        request.performCallback();
    }

}
