/*
 * Answers the dashboard's social requests, dispatching on the "service" parameter to Twitter or
 * Facebook. Token checks answer on the spot, with the string "true" or "false" under
 * has_access_token. Unlinks mark the request as waiting for the server and leave completion to
 * null listeners that wrap the request's default manager listener. A service other than "twitter"
 * or "facebook" sets no answer at all.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.manager.NullTwitterManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.net.MalformedURLException;

public class SocialController extends NativeController {

	private void twitterHasAccessToken() {
		// Twitter counts as linked when the manager holds a token. Facebook counts as linked when
		// the internal settings hold a key.
		if (GarbevanController.getInstance().getTwitterManager().getTwitterToken() == null) {
			request.setAsOkWithObject("false", "has_access_token");
		} else {
			request.setAsOkWithObject("true", "has_access_token");
		}
	}

	private void twitterUnlink() {
		request.waitForServerResponse();
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.unlinkWithTwitter(new NullTwitterManagerListener(request.defaultManagerListener));
	}

	private void facebookHasAccessToken() {
		if (GarbevanController.getInstance().getInternalSettings().getFacebookKey() == null) {
			request.setAsOkWithObject("false", "has_access_token");
		} else {
			request.setAsOkWithObject("true", "has_access_token");
		}
	}

	private void facebookUnlink() {
		request.waitForServerResponse();
		try {
			// Logout runs before the server unlink. If it throws, the unlink is skipped and the
			// error is answered at once.
			FacebookManager.logout(GarbevanController.getInstance().getAppContext());
			GarbevanController garbevan = GarbevanController.getInstance();
			garbevan.unlinkFacebook(new NullFacebookManagerListener(request.defaultManagerListener));
		} catch (MalformedURLException e) {
			// When the exception has no message, a fixed fallback text is sent instead.
			request.setAsError((e.getMessage()==null)?"URL format is invalid.":e.getMessage());
			request.performCallback();
			e.printStackTrace();
		} catch (IOException e) {
			request.setAsError((e.getMessage()==null)?"Network problem occurs in Facebook SDK.":e.getMessage());
			request.performCallback();
			e.printStackTrace();
		}
	}

	public void unlink() {
		String service = (String)request.getParams().get("service");
		if (service.equals("twitter")) {
			PNLog.i(LogFilter.SOCIAL, "Call Twitter unlink in SocialController");
			twitterUnlink();
		} else if (service.equals("facebook")){
			PNLog.i(LogFilter.SOCIAL, "Call Facebook unlink in SocialController");
			facebookUnlink();
		}
	}

	public void has_access_token() {
		String service = (String)request.getParams().get("service");
		if (service.equals("twitter")) {
			PNLog.i(LogFilter.SOCIAL, "Call twitter has access token");
			twitterHasAccessToken();
		} else if (service.equals("facebook")){
			PNLog.i(LogFilter.SOCIAL, "Call facebook has access token");
			facebookHasAccessToken();
		}
	}
}
