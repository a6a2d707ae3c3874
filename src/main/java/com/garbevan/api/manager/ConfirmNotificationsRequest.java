/*
 * Tells the market service that the given notification IDs have been handled. It then reports the
 * outcome for each product ID to the store listener and ends the store transaction. The
 * transaction is finished on every path shown: after an OK response code, after a failed one, and
 * after a bind failure.
 */
package com.garbevan.api.manager;

import android.os.Bundle;
import android.os.RemoteException;

import com.garbevan.api.manager.StoreManagerService.ResponseCode;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Posts confirmation that corresponding notification is successfully posted to Garbevan server.
 */
final class ConfirmNotificationsRequest extends BillingRequest {

    final StoreManagerService storeService;

    /**
     * Notification IDs whose purchases were already registered with the Garbevan server.
     */
    final String[] notifyIds;

    public ConfirmNotificationsRequest(StoreManagerService storeService,
            String[] notifyIds, String[] productIds) {
        super(storeService, productIds);
        this.storeService = storeService;
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notifyIds);
        for (String notifyId : notifyIds) {
            PNLog.i(LogFilter.STORE, "NotifyId : " + notifyId);
        }
        Bundle response = StoreManagerService.mService.sendBillingRequest(request);
        logResponse("confirmNotifications", response);
        // A missing REQUEST_ID gives -1, which runIfConnected does not register in mSentRequests.
        return response.getLong("REQUEST_ID", -1);
    }

    /**
     * Any code other than RESULT_OK counts as failure. Every product ID gets one callback before
     * finishTransaction runs.
     */
    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
        if (responseCode == ResponseCode.RESULT_OK) {
            PNLog.i(LogFilter.STORE,"Purchase transaction completed");
            for (String productId : productIds) {
                StoreManagerService.mListener.onConfirmNotificationSuccess(productId);
            }
        } else {
            PNLog.i(LogFilter.STORE,"confirm notifycation failed");
            for (String productId : productIds) {
                StoreManagerService.mListener.onConfirmNotificationFailed(productId);
            }
        }
        storeService.finishTransaction();
    }

    /**
     * The per-product bind failure callbacks come first, then the transaction is closed, because
     * this request will get no response code.
     */
    @Override
    protected final void onBindFailure() {
        super.onBindFailure();
        storeService.finishTransaction();
    }
}
