/*
 * Front end for in-app purchases. It checks the preconditions, remembers one listener per request
 * ID and starts the purchase through StoreManagerService, whose results come back here through
 * ResponseListener. Each success or failure callback looks up the listener by request ID, calls it
 * once and removes it, so a later callback for the same ID finds nothing. The constructor
 * registers this object as the service's listener and asks once whether billing is supported.
 * Purchases are refused while isBillingSupported reports false.
 */
package com.garbevan.api.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.garbevan.Garbevan.PurchaseProductListener;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;

@SuppressWarnings("unchecked")
public class StoreManager implements StoreManagerService.ResponseListener {

    /**
     * If this value is true, purchases use the test product ID
     * "android.test.purchased" (for debugging).
     */
    public static boolean DEBUG_TEST_PRODUCT = false;

    /**
     * If this value is true, the application process kills itself
     * after a purchase request succeeds. (for debugging)
     */
    public static boolean DEBUG_CLASH = false;

    /**
     * Maps request ID to PurchaseProductListener. notifySuccess, notifyFailure and onUserCanceled
     * remove entries; onRequestPurchaseSuccess leaves the entry in place, so
     * onConfirmNotificationSuccess can still find it.
     */
    private HashMap mListeners;
    private StoreManagerService mStoreManagerService;

    public StoreManager(Context context) {
        mListeners = new HashMap();
        mStoreManagerService = new StoreManagerService();
        mStoreManagerService.setRespomseListener(this);
        mStoreManagerService.setContext(context);
        mStoreManagerService.checkBillingSupported();
    }

    private void notifyFailure(String requestId, GarbevanError error) {
        PurchaseProductListener l = (PurchaseProductListener) mListeners.get(requestId);
        if (l != null) {
            l.onFailure(error);
            mListeners.remove(requestId);
        }
    }

    private void notifySuccess(String requestId) {
        PurchaseProductListener l = (PurchaseProductListener) mListeners.get(requestId);
        if (l != null) {
            l.onSuccess();
            mListeners.remove(requestId);
        }
    }

    @Override
    public void onBindToMarketBillingServiceFailure(String requestId) {
        // The listener waiting on this request ID, if any, gets a bind_error in the
        // in_app_billing_error category.
        String category = "in_app_billing_error";
        String message  = "Failed to bind to MarketBillingService";
        GarbevanError error = new GarbevanError(null, 0, category, "bind_error", message);
        notifyFailure(requestId, error);
    }

    @Override
    public void onConfirmNotificationFailed(String requestId) {
        String category = "in_app_billing_error";
        String message  = "Failed to confirm notifycation";
        GarbevanError error = new GarbevanError(null, 0, category, "confirm_notification_error", message);
        notifyFailure(requestId, error);
    }

    @Override
    public void onConfirmNotificationSuccess(String requestId) {
        notifySuccess(requestId);
    }

    @Override
    public void onRegisterProductFailure(String requestId, GarbevanError error) {
        notifyFailure(requestId, error);
    }

    @Override
    public void onRequestPurchaseFailure(String requestId, GarbevanError error) {
        notifyFailure(requestId, error);
    }

    @Override
    public void onRequestPurchaseSuccess(String requestId) {
        // With DEBUG_CLASH on, the process ends right after a successful purchase request, before
        // any confirmation arrives.
        if (DEBUG_CLASH) {
            PNLog.w(LogFilter.STORE, "##### Kill Process #####");
            Process.killProcess(Process.myPid()); 
        }
    }

    @Override
    public void onUserCanceled(String requestId) {
        // Cancellation drops the listener without calling it, so the caller receives neither
        // onSuccess nor onFailure.
        mListeners.remove(requestId);
    }

    public void purchaseWithProductIdentifier(Activity activity, String productId, PurchaseProductListener l) {

        // Guests and callers without an active session are rejected at once through the listener,
        // so l must not be null.
        if (!GarbevanCore.getInstance().hasActiveSession() || GarbevanController.getInstance().isGuest()) {
            GarbevanError error = new GarbevanError(null, 0, "in_app_billing_error", "login_error", "Application hasn't logged in");
            l.onFailure(error);
            return;
        }

        if (!mStoreManagerService.isBillingSupported()) {
            GarbevanError error = new GarbevanError(null, 0, "in_app_billing_error", "billing_supported_error", "InAppBilling is not be supported");
            l.onFailure(error);
            return;
        }

        // The request ID is the current time in milliseconds as a decimal string, for example
        // "1300000000000". Two purchases in the same millisecond share an ID, and the second
        // listener replaces the first in mListeners.
        String requestId = String.format("%d", System.currentTimeMillis());

        // Debug mode: use the test product ID instead of the real one
        if (DEBUG_TEST_PRODUCT) {
            // Test mode fixes the request ID as "nothing", so every debug purchase shares one
            // listener slot.
            productId = "android.test.purchased";
            requestId = "nothing";
        }

        // Save listener instance for responce
        mListeners.put(requestId, l);

        // start the purchase flow
        mStoreManagerService.requestPurchase(activity, productId, requestId);
    }
}
