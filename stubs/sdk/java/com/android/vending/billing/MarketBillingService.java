/*
 * Stand-in (stubs/sdk) for the Android Market billing service (v1) that the SDK binds with the
 * action com.android.vending.billing.MarketBillingService.BIND. It answers every request the
 * SDK's BillingRequest classes send and broadcasts the Market's replies (RESPONSE_CODE,
 * IN_APP_NOTIFY, PURCHASE_STATE_CHANGED) to the application's package. A purchase is notified, its
 * order handed out with GET_PURCHASE_INFORMATION and kept until CONFIRM_NOTIFICATIONS. It answers
 * unpaid: the order's purchaseState is 1 (cancelled, as when the payment is declined). Only test
 * code (in this package) may set sPaid, and then the order is paid (purchaseState 0).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketBillingService extends Service {

	/** Test switch: while true, purchases are paid. Package-private so only test code can set it. */
	static boolean sPaid = false;

	private static final int RESULT_OK = 0;
	private static final int RESULT_DEVELOPER_ERROR = 5;

	private static long sNextId = 1;
	private static final Map<String, JSONObject> sOrders = new LinkedHashMap<String, JSONObject>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final IMarketBillingService.Stub mBinder = new IMarketBillingService.Stub() {
		public Bundle sendBillingRequest(Bundle request) {
			return answer(request);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private Bundle answer(Bundle request) {
		Bundle response = new Bundle();
		String method = request.getString("BILLING_REQUEST");
		if (request.getInt("API_VERSION") != 1 || !getPackageName().equals(request.getString("PACKAGE_NAME"))) {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
			return response;
		}
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(method)) {
			return response;
		}
		final long requestId;
		synchronized (sOrders) {
			requestId = sNextId++;
		}
		response.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(method)) {
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage(getPackageName());
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getBroadcast(this, (int) requestId, checkout, PendingIntent.FLAG_IMMUTABLE));
			checkout(requestId, request.getString("ITEM_ID"), request.getString("DEVELOPER_PAYLOAD"));
		} else if ("GET_PURCHASE_INFORMATION".equals(method)) {
			purchaseInformation(requestId, request.getLong("NONCE"), request.getStringArray("NOTIFY_IDS"));
		} else if ("CONFIRM_NOTIFICATIONS".equals(method)) {
			synchronized (sOrders) {
				for (String id : request.getStringArray("NOTIFY_IDS")) {
					sOrders.remove(id);
				}
			}
			responseCode(requestId, RESULT_OK);
		} else {
			response.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
		}
		return response;
	}

	/** The checkout screen's outcome: paid only while sPaid is set. */
	private void checkout(long requestId, String itemId, String payload) {
		responseCode(requestId, RESULT_OK);
		try {
			JSONObject order = new JSONObject();
			String notificationId = "notify-" + requestId;
			order.put("notificationId", notificationId);
			order.put("orderId", "order-" + requestId + "-" + System.currentTimeMillis());
			order.put("packageName", getPackageName());
			order.put("productId", itemId);
			order.put("purchaseTime", System.currentTimeMillis());
			order.put("purchaseState", sPaid ? 0 : 1);
			if (payload != null) {
				order.put("developerPayload", payload);
			}
			synchronized (sOrders) {
				sOrders.put(notificationId, order);
			}
			broadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void purchaseInformation(long requestId, long nonce, String[] notifyIds) {
		responseCode(requestId, RESULT_OK);
		try {
			JSONArray orders = new JSONArray();
			synchronized (sOrders) {
				for (String id : notifyIds) {
					if (sOrders.containsKey(id)) {
						orders.put(sOrders.get(id));
					}
				}
			}
			String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(signedData.getBytes("UTF-8"));
			broadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", signedData)
					.putExtra("inapp_signature", Base64.encodeToString(digest, Base64.NO_WRAP)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private void responseCode(long requestId, int code) {
		broadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId).putExtra("response_code", code));
	}

	/** Sent after the request returns, as the Market answers asynchronously. */
	private void broadcast(final Intent intent) {
		intent.setPackage(getPackageName());
		mHandler.post(new Runnable() {
			public void run() {
				sendBroadcast(intent);
			}
		});
	}
}
