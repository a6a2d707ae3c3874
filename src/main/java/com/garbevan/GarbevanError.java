package com.garbevan;

import java.net.URI;

import org.json.JSONObject;

/**
 * Error reported to listeners: by the server in a reply whose status is not "ok", or by the SDK
 * itself. code is the machine-readable kind ("invalid_session", "already_exists"...), subcode a
 * finer reason and message the human text.
 */
public class GarbevanError {

	public static GarbevanError guestUserError = new GarbevanError(null, -1, "guest_user", "guest_user", "This operation is not allowed for a guest user.");
	public static GarbevanError offlineError = new GarbevanError(null, -1, "offline", "offline", "Not connected to the network.");
	public static GarbevanError notLoggedInError = new GarbevanError(null, -1, "not_logged_in", "not_logged_in", "Not logged in.");

	public URI uri;
	public int status;
	public String code;
	public String subcode;
	public String message;

	public GarbevanError(URI uri, int status, String code, String subcode, String message) {
		this.uri = uri;
		this.status = status;
		this.code = code;
		this.subcode = subcode;
		this.message = message;
	}

	/**
	 * Built from a server reply such as {"status":"error","code":"invalid_session","message":"..."}.
	 * A missing code or message stays null.
	 */
	public GarbevanError(URI uri, int status, JSONObject json) {
		this(uri, status, json.optString("code", null), json.optString("subcode", null),
				json.optString("message", null));
	}

	/**
	 * Wraps an exception. An empty or null message takes the exception's text.
	 */
	public GarbevanError(String message, Exception e) {
		this(null, -1, "unknown", "exception",
				(message == null || message.length() == 0) && e != null ? e.toString() : message);
	}

	public static GarbevanError getNotLoggedInError() {
		return notLoggedInError;
	}

	/**
	 * String resource of the message for this error, -1 when the SDK has none for its code.
	 */
	public int getErrorMessage() {
		if ("invalid_session".equals(code)) {
			return R.string.PN_UI_SERVERERROR_not_signed_in_message;
		}
		return -1;
	}

	/**
	 * String resource of the title for this error, -1 when the SDK has none for its code.
	 */
	public int getErrorTitle() {
		if ("invalid_session".equals(code)) {
			return R.string.PN_UI_Connection_Fail;
		}
		return -1;
	}

	@Override
	public String toString() {
		return "GarbevanError [uri=" + uri + ", status=" + status + ", code=" + code
				+ ", subcode=" + subcode + ", message=" + message + "]";
	}
}
