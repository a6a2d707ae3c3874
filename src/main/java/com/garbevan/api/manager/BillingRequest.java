package com.garbevan.api.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.garbevan.api.manager.StoreManagerService.ResponseCode;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Base class of billing service request.
 */
abstract class BillingRequest {
    
    /**
     * Service that binds to the market and holds the shared request state.
     */
    final StoreManagerService storeService;
    
    /**
     * Can be null, as in the supported check and purchase info requests. onBindFailure then
     * reports a single null product.
     */
    protected String[] productIds;

    protected long requestId;

    /**
     * @param productIds in the case of one item purchasing, it would be line below.
     * "new String[] { productId }"
     */
    public BillingRequest(StoreManagerService storeService, String[] productIds) {
        this.storeService = storeService;
        this.productIds = productIds;
    }

    /**
     * Executes the request asynchronously.
     * Return can be ignored.
     * 
     * @return true if the request is successful, otherwise false.
     */
    public final boolean execute() {
        // Already bound: the request is sent now and is not queued.
        if (runIfConnected()) {
            return true;
        }
        // Binding is asynchronous, so mService is not yet set when bindService returns. The
        // request waits in mPendingRequests instead of being sent here.
        boolean success = bindToMarketService();
        if (success) {
            StoreManagerService.mPendingRequests.add(this);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Returns false and calls onBindFailure both when bindService refuses and when it throws
     * SecurityException.
     */
    final boolean bindToMarketService() {
        try {
            PNLog.i(LogFilter.STORE, "Binding to market billing service.");
            boolean result = storeService.bindService(
                    new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
                    storeService, // ServiceConnection.
                    Context.BIND_AUTO_CREATE); // flags
            if (result) return true;

            PNLog.e(LogFilter.STORE, "Could not bind to service.");
        } catch (SecurityException e) {
            PNLog.e(LogFilter.STORE, "Security exception : " + e);
        }

        onBindFailure();
        return false;
    }

    /**
     * Returns true once sendRequest has run, even if it returned -1. False means there is no live
     * service or the remote call failed.
     */
    public final boolean runIfConnected() {
        PNLog.i(LogFilter.STORE, "runIfConnected");
        if (StoreManagerService.mService != null) {
            try {
                requestId = sendRequest();
                PNLog.i(LogFilter.STORE, "Request ID : " + requestId);
                // Only non-negative IDs are tracked. A -1 request gets no later response routed to
                // it.
                if (requestId >= 0) {
                    StoreManagerService.mSentRequests.put(requestId, this);
                }
                // Unbinds right after each send. If the connection is already gone,
                // IllegalArgumentException is expected and only logged.
                try {
                    storeService.unbindService(storeService);
                    
                } catch (IllegalArgumentException e) {
                    PNLog.i(LogFilter.STORE, "Market service has already been disconnected.");
                }
                return true;
            } catch (RemoteException e) {
                PNLog.e(LogFilter.STORE, "Remove billing service is crashed. (" + e + ")");
                // Clearing the dead binder makes the next execute bind again instead of reusing
                // it.
                StoreManagerService.mService = null;
            }
        }
        return false;
    }

    /**
     * @see BillingRequest#execute()
     * @return 요청 ID. 실패한 경우에는 -1을 반환.
     * @throws RemoteException 실패한 경우.
     */
    protected abstract long sendRequest() throws RemoteException;

    /**
     * Executes when a response code from the market service is received.
     */
    protected void onResponseCode(ResponseCode responseCode) {
    }

    /**
     * Should implement client behavior when binding to the market service fails.
     */
    protected void onBindFailure() {
        // A request with no products still gets one failure callback, with null.
        if (productIds == null) {
            StoreManagerService.mListener.onBindToMarketBillingServiceFailure(null);
        }
        else {
            for (String productId : productIds) {
                StoreManagerService.mListener.onBindToMarketBillingServiceFailure(productId);
            }
        }
    }

    protected final Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        // Note that these strings are not localized.
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", storeService.getPackageName());
        return request;
    }

    /**
     * Logs at error level whatever the code is, including RESULT_OK.
     */
    protected static void logResponse(String method, Bundle bundle) {
        ResponseCode response = ResponseCode.valueOf(bundle.getInt("RESPONSE_CODE"));
        PNLog.e(LogFilter.STORE, method + " is received " + response.toString());
    }
}
