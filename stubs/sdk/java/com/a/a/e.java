/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's FacebookError (obfuscated com.a.a.e). Only
 * what FacebookLoginCallback uses.
 */
package com.a.a;

public class e extends RuntimeException {

	public e(String message) {
		super(message);
	}
}
