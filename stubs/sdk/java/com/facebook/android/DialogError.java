/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's DialogError, the
 * error the sign-in dialog reports. Only what FacebookLoginCallback uses.
 */
package com.facebook.android;

public class DialogError extends Throwable {

	public DialogError(String message) {
		super(message);
	}
}
