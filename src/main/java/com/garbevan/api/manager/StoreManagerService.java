/*
 * Bridges the app to the platform's market billing service. It binds to that service, queues
 * billing requests until the binding is up, and turns the billing broadcasts it is started with
 * into purchase registration on the game server. Broadcasts reach onStart through onReceive. An
 * IN_APP_NOTIFY leads to a purchase-information request, a PURCHASE_STATE_CHANGED is parsed and
 * registered with the server, and a RESPONSE_CODE is routed to the matching sent request. The
 * bound service, pending and sent requests, pending and running transaction intents and the
 * listener are held in static fields shared by all instances. The service stops itself once the
 * pending-request, pending-transaction and running-transaction queues are empty.
 */
package com.garbevan.api.manager;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanControllerBackground;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.ItemOwnershipTask;
import com.garbevan.api.tasks.RegisterProductTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreManagerService extends Service implements ServiceConnection {

    /**
     * Integer codes from RESPONSE_CODE broadcasts are read as ordinals, so the constant order must
     * stay as it is: 0 is RESULT_OK and 6 is RESULT_ERROR.
     */
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR;

        /**
         * Out-of-range codes such as -1 or 7 map to RESULT_ERROR instead of throwing; this
         * overloads the enum's built-in valueOf(String).
         */
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = ResponseCode.values();
            return ((index < 0) || (index >= values.length)) ? RESULT_ERROR : values[index];
        }
    }

    /**
     * Implemented by StoreManager, which keys its purchase listeners on the request ID these
     * callbacks pass.
     */
    public interface ResponseListener {
        public void onBindToMarketBillingServiceFailure(String requestId);

        public void onConfirmNotificationFailed(String requestId);
        public void onConfirmNotificationSuccess(String requestId);

        public void onRegisterProductFailure(String requestId, GarbevanError error);

        public void onRequestPurchaseFailure(String requestId, GarbevanError error);
        public void onRequestPurchaseSuccess(String requestId);

        public void onUserCanceled(String requestId);   // this is not failure.
    }

    private static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
    private static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
    private static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
    private static final String ACTION_REMOTE_INTENT = "android.intent.action.REMOTE_INTENT";

    /**
     * Debug switches that reroute purchaseStateChanged: confirm without the server, skip
     * confirmation too, or register through ItemOwnershipTask; DEBUG_LOG dumps the signed data and
     * signature.
     */
    private static boolean DEBUG_NO_SERVER_SEQUENCE = false;
    private static boolean DEBUG_NO_CONFIRM_NOTIFICATION = false;
    private static boolean DEBUG_FAKE_SERVER_SEQUENCE = false;
    private static boolean DEBUG_LOG = false;

    /** The Action of Binding Intent which is used to bind to MarketBillingService. */
    private static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";

    /** The Service which is used to communicate with Android MarketBillingService. */
    static IMarketBillingService mService = null;

    /** The flag whether the device has an Internet service-enabled in-app billing app. */
    static boolean mIsBillingSupported = false;

    /** The queue to be used to hold the incoming requests while the service is still being bound to Android MarketBillingSerice. */
    static LinkedList mPendingRequests = new LinkedList();

    /** Keeps the request objects which have been sent to MarketBillingService. */
    static HashMap mSentRequests = new HashMap();

    /** Keeps the broarcast intents of pending in-app billing transactions. */
    private static LinkedList mPendingTransaction = new LinkedList();

    /** Keeps the broarcast intents of running transaction. */
    private static LinkedList mRunningTransaction = new LinkedList();

    /**
     * Static, so the most recently set listener receives callbacks for every instance, including
     * instances the system starts through startService.
     */
    static ResponseListener mListener;

    private final static String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
    private final static String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
    private final static String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
    private final static String BILLING_REQUEST_API_VERSION = "API_VERSION";
    private final static long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
    private final static String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
    private final static String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
    private final static String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
    private final static String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
    private final static String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
    private final static String BILLING_REQUEST_NONCE = "NONCE";

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the service is driven by startService calls from onReceive.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PNLog.i(LogFilter.STORE, "StoreManagerService is created.");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PNLog.i(LogFilter.STORE, "StoreManagerService is destroyed.");
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        PNLog.d(LogFilter.STORE, "Billing service is connected.");
        // Once bound, only the request at the head of the pending queue is run by this call.
        mService = IMarketBillingService.Stub.asInterface(service);
        runPendingRequests();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        PNLog.d(LogFilter.STORE, "Billing service is disconnected.");
        mService = null;
    }

    /*
     * Called with the broadcast intents forwarded by onReceive.
     * While the application isn't running or has no session, the intent is queued;
     * otherwise it is handled at once.
     */
    @Override
    public void onStart(Intent intent, int startId) {

        PNLog.i(LogFilter.STORE, "StoreManagerService is started. (ID:" + startId + ")");
        // getAction turns a REMOTE_INTENT into its real billing action before the checks below.
        String action = getAction(intent);

        // No controller instance: a background session is started, and the intent is kept only if
        // that start succeeds. Other actions are dropped.
        if (GarbevanController.getInstance() == null) {

            // In the DEBUG_CLASH plus DEBUG_TEST_PRODUCT mode, PURCHASE_STATE_CHANGED is queued
            // instead of IN_APP_NOTIFY.
            if ((StoreManager.DEBUG_CLASH) && (StoreManager.DEBUG_TEST_PRODUCT)) {

                if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
                    PNLog.e(LogFilter.STORE, "##DEBUG## PURCHASE_STATE_CHANGED is received while application is not running."); 
                    if (createSessionInBackGround(this)) {
                        mPendingTransaction.add(intent);
                    }
                }

            } else {
                if (ACTION_NOTIFY.equals(action)) {
                    PNLog.d(LogFilter.STORE, "IN_APP_NOTIFY is received while application is not running.");
                    if (createSessionInBackGround(this)) {
                        mPendingTransaction.add(intent);
                    }
                }
            }
        } else if (!GarbevanCore.getInstance().hasActiveSession()) {

            // The controller exists but has no session: the intent is queued without starting a
            // session here, and the service is not stopped.
            if ((StoreManager.DEBUG_CLASH) && (StoreManager.DEBUG_TEST_PRODUCT)) {

                if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
                    PNLog.e(LogFilter.STORE, "##DEBUG## PURCHASE_STATE_CHANGED is received while Garbevan doesn't have a session");
                    mPendingTransaction.add(intent);
                }

            } else {
                if (ACTION_NOTIFY.equals(action)) {
                    PNLog.d(LogFilter.STORE, "IN_APP_NOTIFY is received while Garbevan doesn't have a session.");
                    mPendingTransaction.add(intent);
                }
            }
        } else {
            // With an active session the intent is handled now, then the service stops if nothing
            // is left in its queues.
            handleMarketResponce(intent, action);

            stopSelfIfNeeded();
        }
    }

    /*
     *  Ready to stop when there is no pending request
     *  and no pending or running transaction.
     */
    private boolean isReadyToStop() {
        // For example, after a handled IN_APP_NOTIFY the running queue holds that intent, so the
        // service stays up until finishTransaction removes it.
        if (mPendingRequests.isEmpty() && mPendingTransaction.isEmpty() && mRunningTransaction.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void setRespomseListener(ResponseListener l) {
        mListener = l;
    }

    public void setContext(Context context) {
        // attachBaseContext gives this instance, built with new rather than by the system, a base
        // context for Context calls. StoreManager calls it before checkBillingSupported.
        this.attachBaseContext(context);
    }

    /**
     * ask Market service whether a device support In-App Billing or not.
     * @return
     */
    public boolean checkBillingSupported() {
        CheckBillingSupportedRequest billingRequest = new CheckBillingSupportedRequest(this);
        // Returns what the request's execute reports; the supported flag itself is later read from
        // mIsBillingSupported.
        return billingRequest.execute(); 
    }

    public boolean isBillingSupported() {
        return mIsBillingSupported;
    }

    /**
     * Sends a purchase request for the product to the Market service.
     */
    public boolean requestPurchase(Activity activity, String productId, String developerPayload) {
        // StoreManager passes its request ID as developerPayload, and purchaseStateChanged later
        // reads the developerPayload field from the order data.
        RequestPurchaseRequest billingRequest = new RequestPurchaseRequest(this, activity, productId, developerPayload);
        return billingRequest.execute(); 
    }

    /**
     * Requests the purchase information.
     * This is executed when it receives an intent 'IN_APP_NOTIFY'.
     * @param notifyId
     * @return
     */
    private boolean getPurchaseInformation(String[] notifyId) {
        // Called from handleMarketResponce with a single notification ID.
        GetPurchaseInfoRequest billingRequest = new GetPurchaseInfoRequest(this, notifyId);
        return billingRequest.execute(); 
    };

    /**
     * Confirms the notifications to the Market service.
     * @param notifyIds
     * @return
     */
    final boolean confirmNotifications(String[] notifyIds, String[] developerPayloads) {
        ConfirmNotificationsRequest billingRequest = new ConfirmNotificationsRequest(this, notifyIds, developerPayloads);
        return billingRequest.execute();
    }

    private static final String INAPP_RESPONSE_CODE = "response_code";
    private static final String INAPP_REQUEST_ID = "request_id";
    private static final String INAPP_SIGNED_DATA = "inapp_signed_data";
    private static final String INAPP_SIGNATURE = "inapp_signature";
    private static final String NOTIFICATION_ID = "notification_id";

    /**
     * 
     * @param signedData
     * @param signature
     */
    private void purchaseStateChanged(final String signedData, String signature) {
        // productIds actually holds developer payloads, kept parallel to notifyIds by index.
        ArrayList notifyIds = new ArrayList();
        ArrayList productIds = new ArrayList();

        if (DEBUG_LOG) {
            PNLog.i(LogFilter.STORE, "### dump puchase information ###");
            PNLog.i(LogFilter.STORE, String.format("signed data=%s", signedData));
            PNLog.i(LogFilter.STORE, String.format("signature=%s", signature));
        }

        try {
            // A malformed document or a missing orders array is only printed and leaves both lists
            // empty, so nothing is registered or confirmed.
            JSONObject jObject = new JSONObject(signedData);

            // Parse signedData for each purchase.
            JSONArray jArray = jObject.getJSONArray("orders");
            int count = jArray.length();

            for (int i = 0; i < count; i++) {
                String notifyId;
                String payloads;
                try {
                    // An order without notificationId is skipped entirely, payload included.
                    notifyId = jArray.getJSONObject(i).getString("notificationId");
                } catch (JSONException e) {
                    PNLog.e(LogFilter.STORE, "Order information doesn't contain notificationId.");
                    continue;
                }

                try {
                    payloads = jArray.getJSONObject(i).getString("developerPayload");
                } catch (JSONException e) {
                    PNLog.e(LogFilter.STORE, "Order information doesn't contain developerPayload.");
                    // A missing payload becomes "nothing", the same string StoreManager uses as
                    // the request ID in test mode.
                    payloads = "nothing";
                }
                notifyIds.add(notifyId);
                productIds.add(payloads);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Exactly one path runs: direct confirmation, which is also skippable, the debug ownership
        // check, or server registration with the signed data.
        if (!notifyIds.isEmpty()) {

            if (DEBUG_NO_SERVER_SEQUENCE) {

                if (!DEBUG_NO_CONFIRM_NOTIFICATION) {
                    confirmNotifications(
                            (String[]) notifyIds.toArray(new String[notifyIds.size()]),
                            (String[]) productIds.toArray(new String[productIds.size()])
                    );
                }
            } else if (DEBUG_FAKE_SERVER_SEQUENCE) {
                registerProductForDebug(
                        (String[]) notifyIds.toArray(new String[notifyIds.size()]),
                        (String[]) productIds.toArray(new String[productIds.size()])
                );

            } else {
                registerProduct(signedData, signature,
                        (String[]) notifyIds.toArray(new String[notifyIds.size()]),
                        (String[]) productIds.toArray(new String[productIds.size()])
                );
            }
        }
    }

    /**
     * The server receives the session, signed data and signature. Notification IDs and payloads
     * are not sent; they stay in PurchaseRegistrationCallback.
     */
    private void registerProduct(String signedData, String signatures, String[] notifyIds, String[] productIds) {

        GarbevanController garbevanController = GarbevanController.getInstance();
        HTTPService service =  garbevanController.getHttpService();
        String session = GarbevanController.getSessionID();
        RegisterProductTask task = new RegisterProductTask(service, new PurchaseRegistrationCallback(this, productIds, notifyIds));

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("session", session));
        nvps.add(new BasicNameValuePair("signed_data", signedData));
        nvps.add(new BasicNameValuePair("signatures", signatures));

        task.execute(nvps);
        return;
    }

    private void registerProductForDebug(String[] notifyIds, String[] productIds) {

        GarbevanController garbevanController = GarbevanController.getInstance();
        HTTPService service =  garbevanController.getHttpService();
        String session = GarbevanController.getSessionID();
        // Debug path: only the session is sent, and the IDs go to OwnershipRegistrationListener.
        ItemOwnershipTask task = new ItemOwnershipTask(service, new OwnershipRegistrationListener(this, productIds, notifyIds));

        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("session", session));

        task.execute(nvps);
        return;
    }

    public void checkResponseCode(long requestId, ResponseCode respCode) {
        // The raw map is looked up with the long boxed as a Long, so the request objects must have
        // been stored under Long keys for a match.
        BillingRequest outstandingRequest = (BillingRequest) mSentRequests.get(requestId);
        if (outstandingRequest != null) {
            PNLog.d(LogFilter.STORE, outstandingRequest.getClass().getSimpleName() + ": " + respCode);
            outstandingRequest.onResponseCode(respCode);
        }
        else{
            PNLog.e(LogFilter.STORE, "Unknown response is received. (ID:" + requestId + ")");
        }

        // Removed whether found or not, so each response code is handled at most once per request
        // ID.
        mSentRequests.remove(requestId);
    }

    /**
     * Static entry point for a broadcast receiver. It redirects the intent to this service, so
     * onStart gets the original action and extras.
     */
    public static void onReceive(Context context, Intent intent) {
        PNLog.i(LogFilter.STORE, "Received broardcat intent. Action:" +  intent.getAction());

        intent.setClass(context, com.garbevan.api.manager.StoreManagerService.class);
        context.startService(intent);
    }

    private static String getAction(Intent intent) {
        String action = intent.getAction();

        // On Android 2.1 and below the action is passed as the first category of a REMOTE_INTENT.
        if (ACTION_REMOTE_INTENT.equals(action)) {
            // Assumes the remote intent carries at least one category; the first one becomes the
            // action.
            action = (String) intent.getCategories().iterator().next();
            PNLog.i(LogFilter.STORE, "Android 2.1 and below category=" + action);
        }

        return action;
    }

    // Starts a Garbevan session in the background when the application isn't running.
    private static boolean createSessionInBackGround(Context context) {
        // True only when GarbevanControllerBackground.start returns a non-null value.
        return (GarbevanControllerBackground.start(context) != null);
    }

    /**
     * Execute any broadcast messages coming from MarketService.
     * 
     * @param intent
     * @param action
     */
    private void handleMarketResponce(Intent intent, String action) {
        PNLog.d(LogFilter.STORE, "Handle received intent. action=" + action);

        if (ACTION_PURCHASE_STATE_CHANGED.equals(action)) {
            String signedData = intent.getStringExtra(INAPP_SIGNED_DATA);
            String signature = intent.getStringExtra(INAPP_SIGNATURE);
            // Both extras are required; an intent missing either one is logged and dropped.
            if (signedData != null && signature != null) {
                purchaseStateChanged(signedData, signature);
            } else {
                PNLog.e(LogFilter.STORE, "Broadcasted intent with ACTION_PURCHASE_STATE_CHANGED doesn't have expected arguments.");
            }

        } else if (ACTION_NOTIFY.equals(action)) {
            String notifyId = intent.getStringExtra(NOTIFICATION_ID);
            PNLog.i(LogFilter.STORE, "notifyId: " + notifyId);
            if (notifyId != null) {
                getPurchaseInformation(new String[] { notifyId });

                // The intent counts as running until finishTransaction runs. finishTransaction
                // removes the head of the running queue, one per call, without matching it to this
                // intent.
                mRunningTransaction.add(intent);

            } else {
                PNLog.e(LogFilter.STORE, "Broadcasted intent with ACTION_NOTIFY doesn't have a expected argument.");
            }

        } else if (ACTION_RESPONSE_CODE.equals(action)) {
            // A missing request ID reads as -1, the same value as
            // BILLING_RESPONSE_INVALID_REQUEST_ID.
            long requestId = intent.getLongExtra(INAPP_REQUEST_ID, -1);

            // A missing code defaults to the ordinal of RESULT_ERROR, 6, which maps back to
            // RESULT_ERROR.
            ResponseCode responseCode1 = ResponseCode.valueOf(
                    intent.getIntExtra(INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())
            );

            checkResponseCode(requestId, responseCode1);
        } else {
            PNLog.e(LogFilter.STORE, "unexpected action: " + action);
        }
    }

    /**
     * Execute any intent objects which are in the pending queue while Service is stopping.
     */
    final void runPendingTransaction() {
        // Only the head intent is handled per call. It stays queued while being handled, so
        // isReadyToStop still sees it, and is removed afterwards.
        Intent i = (Intent) mPendingTransaction.peek();
        if (i != null) {
            String action = getAction(i);

            handleMarketResponce(i, action);
            mPendingTransaction.remove();
        }
    }

    /**
     * complete (Called from BillingRequest)
     */
    final void finishTransaction() {
        // The guard is needed because LinkedList.remove throws NoSuchElementException on an empty
        // list.
        if (!mRunningTransaction.isEmpty()) {
            mRunningTransaction.remove();
        }

        // Finishing one transaction releases the next queued intent, so pending intents drain one
        // at a time.
        runPendingTransaction();

        stopSelfIfNeeded();
    }

    private void stopSelfIfNeeded() {
        if (isReadyToStop()) {
            stopSelf();
        }
    }

    private void runPendingRequests() {
        // If connected, the head request runs and leaves the queue. Otherwise it stays at the head
        // and a new bind is attempted.
        BillingRequest request = (BillingRequest) mPendingRequests.peek();
        if (request != null) {
            if (request.runIfConnected()) {
                mPendingRequests.remove();
            }
            else {
                request.bindToMarketService();
            }
        }
    }
}
