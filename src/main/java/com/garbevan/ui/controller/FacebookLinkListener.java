/*
 * Logs the outcome of linking Facebook to the current user and forwards it unchanged to the
 * delegate. The delegate must be a FacebookManagerListener, since both overrides cast it to one;
 * FacebookLoginListener supplies itself as that delegate.
 */
package com.garbevan.ui.controller;

import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class FacebookLinkListener extends NullFacebookManagerListener {

	final FacebookLoginListener outer;

	FacebookLinkListener(FacebookLoginListener outer, ManagerListener delegate) {
		super(delegate);
		this.outer = outer;
	}

	@Override
	public void onFacebookLinkSuccess(UserModel model) {
		PNLog.i(LogFilter.SOCIAL, 
				"onFacebookLinkSuccess. " + (model== null?"":model.toString()));
		((FacebookManagerListener)delegate).onFacebookLinkSuccess(model);
	}
	
	@Override
	public void onFacebookLoginFailure(String message) {
		PNLog.w(LogFilter.SOCIAL, "onFacebookLoginFailure. " + message);
		((FacebookManagerListener)delegate).onFacebookLoginFailure(message);
	}
	
	

}
