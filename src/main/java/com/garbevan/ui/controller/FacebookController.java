/*
 * Connects the web UI's Facebook requests to FacebookManager and GarbevanController. Every handler
 * that contacts Facebook first calls waitForServerResponse and then hands a listener to an
 * asynchronous call. The request is answered by that listener; this class calls performCallback
 * only on validation and exception paths. Signup and link clear stored cookies and Facebook keys
 * before authorizing, while switch_by_account keeps them. Authorization is attempted only when
 * GarbevanCore has an active session.
 */
package com.garbevan.ui.controller;

import android.webkit.CookieManager;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.manager.NullFacebookManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeRequest;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

public class FacebookController extends NativeController {

	/*
	 * Connection Operations
	 */

	// /facebook/signup_with_facebook
	public void signup_with_facebook() {
		request.waitForServerResponse();

		// This runs before startAuthorize, so authorization begins with the stored cookies and
		// keys already cleared.
		deleteSettings();
		
		FacebookManagerListener listener = new FacebookLoginCancelSwitchListener( this, request.defaultManagerListener );
		startAuthorize(listener);
	}
	
	// /facebook/link
	public void link() {
		PNLog.i(LogFilter.SOCIAL, "Start link with Facebook.");
		
		request.waitForServerResponse();
		
		deleteSettings();
		FacebookManagerListener listener = new FacebookLoginListener( this, request.defaultManagerListener );
		startAuthorize(listener);
	}
	
	// /facebook/switch_by_account
	public void switch_by_account() {
		request.waitForServerResponse();
		
		// Unlike signup and link, deleteSettings is not called here, so stored cookies and keys
		// stay in place.
		FacebookManagerListener listener = new FacebookLoginSwitchListener( this, request.defaultManagerListener );		
		startAuthorize(listener);
	}
	
	/*
	 * Friend Operations
	 */
	
	// /facebook/import_graph
	public void import_graph() {
		// TODO: implements function
	}
	
	// /facebook/number_of_users
	public void number_of_users() {
		// TODO: implements function
	}
	
	// /facebook/random_users
	public void random_users() {
		// TODO: implements function
	}

	// /facebook/all_users
	public void all_users() {
		// TODO: implements function
	}
	
	// /facebook/friend_profile
	public void friend_profile() {
		request.waitForServerResponse();

		// get id
		String facebookID = (String) request.getParams().get( "user_id" );
		// user_id == "" or null
		if ( facebookID == null || facebookID.length() == 0 ) {
			PNLog.e( LogFilter.SOCIAL, "User_id is NULL." );
			// The request is already waiting, so an invalid id has to be answered with an explicit
			// callback.
			request.setAsError();
			request.performCallback();
			return;
		}
		// get profile
		GarbevanController controller = GarbevanController.getInstance();
		// Profile lookups use the stored Facebook key. The listener receives the result and
		// answers the request.
		controller.sendRequestToFacebook( facebookID, controller.getInternalSettings().getFacebookKey(), new FacebookProfileSimpleListener(this) );
		
	}
	
	// /facebook/profile
	public void profile() {
		request.waitForServerResponse();
		
		GarbevanController controller = GarbevanController.getInstance();
		controller.sendRequestToFacebook( "me", controller.getInternalSettings().getFacebookKey(), new FacebookProfileListener(this) );
	}
	
	// /facebook/post_to_wall
	public void post_to_wall() {
		request.waitForServerResponse();
		
		Map<String, String> parameters = request.getParams();
		String message = parameters.get( "message" );
		String facebookID = parameters.get( "user_id" );
		// An absent or empty user_id posts to the caller's own wall through the "me" id. message
		// is passed on as given, even when null.
		String fbid = ( facebookID == null || facebookID.length() == 0 ? "me" : facebookID );
		
		GarbevanController controller = GarbevanController.getInstance();
		controller.postToFacebookWall( fbid, controller.getInternalSettings().getFacebookKey(), message, new FacebookWallPostListener(this));
	}

	// /facebook/unlink
	public void unlink() {
		request.waitForServerResponse();

		// logout runs before unlinkFacebook. If logout throws, unlink never starts, and the
		// exception message is returned at once, or a default text when the exception has no
		// message.
		try {
			FacebookManager.logout(GarbevanController.getInstance().getAppContext());
			GarbevanController.getInstance().unlinkFacebook( new NullFacebookManagerListener( request.defaultManagerListener ) );
		} catch (MalformedURLException e) {
			request.setAsError(e.getMessage() != null ? e.getMessage() : "URL format is invalid.");
			request.performCallback();
			e.printStackTrace();
		} catch (IOException e) {
			request.setAsError(e.getMessage() != null ? e.getMessage() : "Network problem occurs in Facebook SDK.");
			request.performCallback();
			e.printStackTrace();
		}
	}

	/*
	 * Private Methods
	 */

	private void deleteSettings() {
		GarbevanController controller = GarbevanController.getInstance();
		
		// ログインしている場合、Facebookのクッキーを消す
		if ( GarbevanCore.getInstance().hasActiveSession() ) {
			// removeAllCookie clears every WebView cookie held by CookieManager, not only
			// Facebook's.
			CookieManager.getInstance().removeAllCookie();
			// 秘密鍵を削除する。
			controller.getInternalSettings().setFacebookKeys(null, null, null);
		}
	}
	
	private void startAuthorize( FacebookManagerListener listener ) {
		// Without an active session the listener gets the failure synchronously, before this
		// method returns.
		if (GarbevanCore.getInstance().hasActiveSession() ) {
			FacebookManager.authorize(listener);
		} else {
			listener.onFacebookLoginFailure( "Garbevan doesn't have active session." );
		}
	}
	
	/**
	 * Package-private, so other classes in this package can send the dashboard home. A null
	 * request or null dashboard makes it a no-op.
	 */
	final void loadHomeScreen( NativeRequest request ) {
		if ( request != null ) {
			if (request.dashboard != null) {
				request.dashboard.loadHome();
			}
		}
	}
}
