/*
 * Handles the dashboard's Twitter requests. Each method marks the request as waiting for a server
 * response, then passes GarbevanController a listener that completes the request later. link and
 * switch_account both read the "account" and "password" parameters, but switch_account logs in
 * rather than linking. verify wraps the default manager listener in a TwitterVerifyListener, and
 * the other calls wrap it in a NullTwitterManagerListener.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.manager.NullTwitterManagerListener;

import java.util.Map;

public class TwitterController extends NativeController {

	public void import_graph() {
		// The request is marked as waiting before the call, because the listener may answer it.
		request.waitForServerResponse();
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.importGraphOfTwitter(new NullTwitterManagerListener(request.defaultManagerListener));
	}

	public void link() {
		request.waitForServerResponse();
		Map params = request.getParams();
		String account = (String) params.get("account");
		String password = (String) params.get("password");
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.linkWithTwitter(account, password, new NullTwitterManagerListener(request.defaultManagerListener));
	}

	public void switch_account() {
		request.waitForServerResponse();
		Map params = request.getParams();
		String account = (String) params.get("account");
		String password = (String) params.get("password");

		GarbevanController garbevan = GarbevanController.getInstance();
		// Logs in with the given credentials. Success goes to TwitterLoginListener, which answers
		// once the user is switched, and errors go to TwitterErrorListener.
		garbevan.loginWithTwitter(account, password, new TwitterLoginListener(this, new TwitterErrorListener(this), garbevan));
	}

	public void unlink() {
		request.waitForServerResponse();
		GarbevanController.getInstance().unlinkWithTwitter(
				new NullTwitterManagerListener(request.defaultManagerListener));
	}

	public void verify() {
		request.waitForServerResponse();
		GarbevanController garbevan = GarbevanController.getInstance();
		garbevan.verifyTwitter(new TwitterVerifyListener(this, request.defaultManagerListener));
	}

}
