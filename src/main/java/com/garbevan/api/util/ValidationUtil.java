/*
 * Checks user input locally and reports failures as GarbevanError values, returning null when the
 * input passes. Each error carries the shared uri, code 0, a category and a reason key.
 * hasInvalidParams runs validatesPresenceOf on each argument and, on the first failure, tells the
 * listener through onFailure and then onComplete. hasInvalidUserName logs the username error
 * instead of returning it.
 */
package com.garbevan.api.util;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtil {

	/**
	 * Built once at class load and passed as the first argument of every error built here.
	 */
	public static final URI uri;
	static {
		URI localUri = null;
		try {
			localUri = new URI("file:///localvalidation");
		} catch (URISyntaxException e) {
			// Not happen
		}
		uri = localUri;
	}

	/**
	 * Stops at the first null or empty argument, so the listener hears about one error only; with
	 * no arguments it returns false, and a null listener still gets true.
	 */
	public static boolean hasInvalidParams(ManagerListener listener, String... params) {
		GarbevanError error;
		for (String param : params) {
			error = validatesPresenceOf(param);
			if (error == null)
				continue;

			if (listener != null)
				notifyFailureAndCompletion(listener, error);

			return true;
		}


		return false;
	}

	public static boolean hasInvalidUserName(String username) {
		// Logs the error message as a warning under the MISC filter and reports only whether an
		// error occurred.
		GarbevanError error = validatesGarbevanUsername(username);
		if (error != null) {
			PNLog.w(LogFilter.MISC, "" + error.message);
		}
		return (error != null);
	}

	private static void notifyFailureAndCompletion(ManagerListener listener, GarbevanError error) {
		listener.onFailure(error);
		listener.onComplete();
	}

	public static GarbevanError validatesConfirmationOf(String check, String against) {
		// check must be non-null; a null against counts as a mismatch.
		if (check.equals(against)) {
			return null;
		} else {
			return new GarbevanError(uri, 0, "invalid_parameter", "password_mismatch", "ValidationUtil.validatesGarbevanUsername rejected");
		}
	}

	public static GarbevanError validatesEmail(String email) {
		// if multiple "@" exist, invalid
		Pattern pattern = Pattern.compile("[^@]+@[^@]+");
		// matches() needs the whole string to fit, so there must be exactly one @ with at least
		// one other character on each side: a@b passes, a@b@c and @b fail.
		Matcher match = pattern.matcher(email);
		if (!match.matches()) {
			return new GarbevanError(uri, 0, "invalid_parameter", "illegal_email", "ValidationUtil.validatesGarbevanUsername rejected");
		}
		return null;
	}

	public static GarbevanError validatesGarbevanUsername(String username) {
		// Checks run in order: length over 15, then the test and guest prefixes, then the
		// character rule. So testing fails as already_exists although its characters are valid.
		// The prefix match is case-sensitive, so Test1 passes it. An empty name passes the first
		// two checks and fails only the pattern, which needs 1 to 15 characters.
		if (username.length() > 15) {
			return new GarbevanError(uri, 0, "invalid_parameter", "too_long", "too long parameter");
		}
		if (username.startsWith("test") || username.startsWith("guest")) {
			return new GarbevanError(uri, 0, "already_exists", "username", "that username can't be used");
		}
		// 半角英数字, _, ., または - のみが許される
		Pattern pattern = Pattern.compile("^([a-zA-Z0-9]|-|_|\\.){1,15}$");
		Matcher match = pattern.matcher(username);
		if (!match.matches()) {
			return new GarbevanError(uri, 0, "invalid_parameter", "illegal_chars", "ValidationUtil.validatesGarbevanUsername rejected");
		}
		return null;
	}

	public static GarbevanError validatesPresenceOf(String... params) {
		for (final String param: params) {
			// Any null or empty argument fails; an empty argument list returns null.
			if (param == null || param.length() == 0) {
				return new GarbevanError(uri, 0, "missing_parameter", "missing parameter", "ValidationUtil.validatesPresenceOf rajected");
			}
		}
		return null;
	}

}
