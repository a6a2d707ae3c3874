/*
 * Asks the market billing service whether in-app billing is supported, records the answer in
 * StoreManagerService.mIsBillingSupported, and then lets the service run its pending transaction.
 * The request passes no product IDs, so a bind failure reports one null product to the listener.
 */
package com.garbevan.api.manager;

import android.os.Bundle;
import android.os.RemoteException;

import com.garbevan.api.manager.StoreManagerService.ResponseCode;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Predicts billing supportedness of market activity.
 */
final class CheckBillingSupportedRequest extends BillingRequest {

    final StoreManagerService storeService;

    public CheckBillingSupportedRequest(StoreManagerService storeService) {
        super(storeService, null);
        this.storeService = storeService;
    }

    @Override
    protected final long sendRequest() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        Bundle response = StoreManagerService.mService.sendBillingRequest(request);
        int code = response.getInt("RESPONSE_CODE");
        PNLog.i(LogFilter.STORE, "CheckBillingSupported response code : "
                + ResponseCode.valueOf(code));
        // Only RESULT_OK counts as supported; the raw code is compared with RESULT_OK's ordinal
        // position in the ResponseCode enum.
        StoreManagerService.mIsBillingSupported = (code == ResponseCode.RESULT_OK.ordinal());
        PNLog.i(LogFilter.STORE, "Supported : " + StoreManagerService.mIsBillingSupported);

        storeService.runPendingTransaction();

        // Returning -1 keeps runIfConnected from storing this request in mSentRequests, because
        // the answer has already been handled above.
        return -1;
    }
}
