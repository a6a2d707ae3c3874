/*
 * Stand-in (stubs/sdk) for the Facebook Android SDK's DialogListener (obfuscated com.a.a.d), as
 * FacebookLoginCallback implements it: a() cancel, a(Bundle) complete with access_token and
 * expires_in, a(com.a.a.a) dialog error, a(com.a.a.e) Facebook error.
 */
package com.a.a;

import android.os.Bundle;

public interface d {

	void a();

	void a(Bundle values);

	void a(a error);

	void a(e error);
}
