/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's FacebookError. Only
 * what FacebookLoginCallback uses.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
