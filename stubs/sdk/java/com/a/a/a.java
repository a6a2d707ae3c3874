/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's DialogError (obfuscated com.a.a.a), the
 * error the sign-in dialog reports. Only what FacebookLoginCallback uses.
 */
package com.a.a;

public class a extends Throwable {

	public a(String message) {
		super(message);
	}
}
