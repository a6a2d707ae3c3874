/*
 * Starts a market purchase for one item. It sends a purchase request, receives a PendingIntent for
 * the market's purchase screen and launches it from the given activity. It then maps the later
 * response code to the store listener's success, cancel or failure callbacks. The only element of
 * productIds is the developer payload, and that value is what every listener callback receives.
 */
package com.garbevan.api.manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.StoreManagerService.ResponseCode;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.lang.reflect.Method;

/**
 * Requests market activity to purchase item.
 *
 */
final class RequestPurchaseRequest extends BillingRequest {

    final StoreManagerService storeService;

    private String itemId;
    private Activity activity;

    public RequestPurchaseRequest(StoreManagerService storeService,
            Activity activity,
            String itemId,
            String developerPayload) {
        // The developer payload is stored as the single product ID, so bind failures and callbacks
        // report the payload.
        super(storeService, new String[] { developerPayload });
        this.storeService = storeService;
        this.itemId = itemId;
        this.activity = activity;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        // A null activity fails at once with -1, so runIfConnected keeps no record of the request.
        if (activity == null) {
            PNLog.e(LogFilter.STORE, "Activity context is null.");
            StoreManagerService.mListener.onRequestPurchaseFailure(
                    productIds[0],
                    new GarbevanError(null, 0, "in_app_billing_error",
                            "request_purchase_error",
                            "Activity context is null"));
            return -1;
        }

        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        request.putString("DEVELOPER_PAYLOAD", productIds[0]);
        Bundle response = StoreManagerService.mService.sendBillingRequest(request);
        PendingIntent pendingIntent = (PendingIntent) response.getParcelable("PURCHASE_INTENT");
        // Without a PURCHASE_INTENT nothing can be shown to the user, so the failure is reported
        // and -1 is returned.
        if (pendingIntent == null) {
            PNLog.e(LogFilter.STORE, "Error with requestPurchase");
            StoreManagerService.mListener.onRequestPurchaseFailure(
                    productIds[0],
                    new GarbevanError(null, 0, "in_app_billing_error",
                            "request_purchase_error",
                            "Failed to request to market service"));
            return -1;
        }

        final Intent intent = new Intent();
        boolean success = false;
        Method requestPurchase;
        // These are the parameter types of Activity.startIntentSender(IntentSender, Intent, int,
        // int, int). getMethod finds it only as a public method of the activity's class or of its
        // supertypes.
        Class[] classes = {IntentSender.class, Intent.class, int.class, int.class, int.class};
        try {
            requestPurchase = activity.getClass().getMethod("startIntentSender", classes);
        } catch (SecurityException e) {
            requestPurchase = null;
        } catch (NoSuchMethodException e) {
            requestPurchase = null;
        }
        // When the method is found it is invoked with an empty fill-in intent and zero flags.
        // Otherwise the PendingIntent is sent directly, with the activity as context and request
        // code 0.
        if (requestPurchase != null) {
            try {
                Object[] args = { pendingIntent.getIntentSender(), intent, 0, 0, 0 };
                requestPurchase.invoke(activity, args);
                success = true;
            } catch (Exception e) {
                PNLog.e(LogFilter.STORE, e);
            }
        } else {
            try {
                pendingIntent.send(activity, 0 /* code */,  intent);
                success = true;
            } catch (PendingIntent.CanceledException e) {
                PNLog.e(LogFilter.STORE, e);
            }
        }
        // A failed launch is reported here, but the request ID is still returned. A non-negative
        // ID therefore keeps the request registered for its response code.
        if (!success) {
            StoreManagerService.mListener.onRequestPurchaseFailure(
                    productIds[0],
                    new GarbevanError(null, 0, "in_app_billing_error",
                            "request_purchase_error",
                            "Failed to start market activity"));
        }

        return response.getLong("REQUEST_ID", -1);
    }

    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
        // String.valueOf makes a null itemId log as "null" instead of throwing.
        PNLog.d(LogFilter.STORE, new StringBuilder(String.valueOf(itemId)).append(" : ").append(responseCode).toString());
        // RESULT_OK and RESULT_USER_CANCELED get their own callbacks. Every other code becomes a
        // generic purchase failure.
        if (responseCode == ResponseCode.RESULT_OK) {
            PNLog.i(LogFilter.STORE, "Purchase was successfully sent to server");
            PNLog.i(LogFilter.STORE, "Sending purchase request : " + itemId);
            StoreManagerService.mListener.onRequestPurchaseSuccess(productIds[0]);
        }
        else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
            PNLog.i(LogFilter.STORE, "User canceled purchase");
            PNLog.i(LogFilter.STORE, "Dismissed purchase dialog : " + itemId);
            StoreManagerService.mListener.onUserCanceled(productIds[0]);
        }
        else {
            PNLog.i(LogFilter.STORE, "Purchase failed");
            PNLog.i(LogFilter.STORE, "Request purchase returned : " + itemId
                    + " : responceCode=" + responseCode);
            StoreManagerService.mListener.onRequestPurchaseFailure(productIds[0],
                    new GarbevanError(null, 0, "in_app_billing_error",
                            "request_purchase_error",
                            "Failed to purchase"));
        }
    }

}
