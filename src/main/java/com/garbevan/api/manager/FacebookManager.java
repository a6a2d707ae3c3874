/*
 * Connects the game account to Facebook. A single Facebook SDK object, created lazily, handles
 * login. The server requests to link, unlink and import go out through tasks that carry the
 * session id. Graph calls go straight to Facebook through HTTPUpload and HTTPDownload with an
 * access token. The expected order is authorize, then onFacebookAuthorize from the activity's
 * onActivityResult to forward the login result. link needs a Facebook key stored in
 * InternalSettings.
 */
package com.garbevan.api.manager;

import android.content.Context;
import android.content.Intent;

import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.api.networklmpl.http.HTTPDownload;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.HTTPUpload;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.api.networklmpl.http.models.TokensModel;
import com.garbevan.api.tasks.FacebookImportTask;
import com.garbevan.api.tasks.FacebookLinkTask;
import com.garbevan.api.tasks.FacebookUnlinkTask;
import com.garbevan.api.tasks.SocialTokensTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class FacebookManager {
	
	/**
	 * The array has one element, a single string holding every permission name separated by
	 * commas.
	 */
	public static final String[] FB_PERMISSION = {"user_about_me, user_birthday, read_friendlists, offline_access, read_stream, publish_stream"};
    /**
     * Shared by all instances and created on the first getFacebook call.
     */
    private static com.facebook.android.Facebook	mFacebook = null;
    
	/**
	 * Paths are appended directly to this base, so it must end with a separator for postToWall and
	 * requestWithOptions to form valid URLs.
	 */
	private final String FB_GRAPH_URL = InternalSettings.mFacebookGraphBase;
	
	
	/**
	 * Start facebook authorize
	 * @param listener
	 */
	final static public void authorize(FacebookManagerListener listener){
		// Needs the main activity from GarbevanController.
		getFacebook().authorize( GarbevanController.getMainActivity(), FB_PERMISSION, new FacebookLoginCallback(listener) );
	}
	
    /**
     * Synchronized so that concurrent first calls create only one SDK object.
     */
    private static synchronized com.facebook.android.Facebook getFacebook() {
		if (mFacebook == null) {
			mFacebook = new com.facebook.android.Facebook( InternalSettings.mFacebookAppID );
		}
		
		return mFacebook;
	}
    
    /**
     * Logout from facebook.
     * @param context
     * @throws IOException
     */
	final static public void logout(Context context) throws IOException{
		getFacebook().logout(context);
	}
	
	/**
	 * Send request to import facebook info such as friends from facebook.
	 * @param listener
	 * @return FacebookImportTask
	 */
	final public FacebookImportTask importGrap(FacebookManagerListener listener) {
		HTTPService httpService = GarbevanController.getInstance().getHttpService();
		
		FacebookImportTask task = new FacebookImportTask(httpService, listener);
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		task = (FacebookImportTask) task.execute(params);
		return task;
	}
	
	/**
	 * Link the Garbevan account to facebook.
	 * Does nothing and returns null if listener is null.
	 * @return FacebookLinkTask
	 */
	final public FacebookLinkTask link(FacebookManagerListener listener) {
		FacebookLinkTask task = null;
		
		if( listener != null ){
			GarbevanController garbevan = GarbevanController.getInstance();
			InternalSettings settings = garbevan.getInternalSettings();
			// A null or empty key means no Facebook authorization is stored, so the listener gets
			// a failure and then onComplete without any request being made.
			if( settings.getFacebookKey() == null || settings.getFacebookKey().length() == 0 ){
				listener.onFailure( new GarbevanError(
						null,
						0,
						"GarbevanController hadn't authorized the Facebook.",
						"GarbevanController hadn't authorized the Facebook.",
						"GarbevanController hadn't authorized the Facebook.") );
				listener.onComplete();
			}else if( GarbevanCore.getInstance().hasActiveSession() ){
				
				HTTPService httpService = garbevan.getHttpService();
				
				// The server result goes to FacebookLinkCallback, which wraps the caller's
				// listener together with this manager and the controller.
				FacebookLinkTask linkTask = new FacebookLinkTask( httpService, new FacebookLinkCallback( this, listener, garbevan ) );
				List params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
				params.add(new BasicNameValuePair("network", "facebook"));
				params.add(new BasicNameValuePair("token", garbevan.getInternalSettings().getFacebookKey()));
				task = (FacebookLinkTask) linkTask.execute( params );
				
			}else{
				// Authorized, but Garbevan doesn't have a session, so the facebook account cannot be linked with the garbevan account. 
				listener.onFailure(GarbevanError.getNotLoggedInError());
				listener.onComplete();
			}
		}
		
		return task;
	}
	
	/**
	 * Call inside onActivityResult() of Activity.
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onFacebookAuthorize( int requestCode, int resultCode, Intent data ){
		// The result is forwarded only when a controller exists and a session is active. Otherwise
		// it is dropped and the login callback is not driven.
		if ( GarbevanController.getInstance() != null && GarbevanCore.getInstance().hasActiveSession() ) {
			if( getFacebook() != null ){
				getFacebook().authorizeCallback(requestCode, resultCode, data);
			}
		}
	}
	
	/**
	 * Send user feed to user's wall of facebook.
	 * This access will get directly to facebook server.
	 * @param userObjectId
	 * @param message
	 * @param accessToken
	 */
	final public void postToWall(String userObjectId, String message, String accessToken, HTTPUpload.uploadFileToURLListener callback) {
		if (GarbevanCore.getInstance().hasActiveSession()) {
			// Example: userObjectId 123 gives the graph base followed by 123/feed.
			String url = FB_GRAPH_URL + userObjectId + "/feed";
			HTTPUpload upload = new HTTPUpload();
			List httpParams = new ArrayList();
			httpParams.add( new BasicNameValuePair("access_token", accessToken) );
			httpParams.add( new BasicNameValuePair("message", message) );
			upload.uploadFileToURL(url, httpParams, callback);
		} else {
			// The callback must not be null, since failure is reported through it directly.
			callback.onFailure(new HttpFailureException(new Exception("not logged in.")));
		}
	}
	
	/**
	 * Requests the given graph path with the access token.
	 * @param graphPath
	 * @param accessToken
	 * @param callback
	 */
	final public void requestWithOptions(String graphPath, String accessToken, HTTPDownload.downloadJSONFromURLInBackgroundListener callback) {
		if (GarbevanCore.getInstance().hasActiveSession()) {
	        String url = FB_GRAPH_URL + graphPath;
			List httpParams = new ArrayList();
			httpParams.add( new BasicNameValuePair("access_token", accessToken) );
			HTTPDownload.downloadJSONFromURLInBackground(url, httpParams, callback);
		} else {
			PNLog.w(LogFilter.GARBEVAN_CONTROLLER, "not Login.");
			callback.onFailure(new HttpFailureException(new Exception("not logged in.")));
		}
	}
	
	/**
	 * Unlink to facebook space.
	 */
	final public FacebookUnlinkTask unlink(FacebookManagerListener listener) {
		FacebookUnlinkTask task = null;
		// With no session the listener may be null, and then the call does nothing and returns
		// null.
		if (GarbevanCore.getInstance().hasActiveSession()) {
			HTTPService httpService = GarbevanController.getInstance().getHttpService();
			
			FacebookUnlinkTask unlinkTask = new FacebookUnlinkTask(httpService, new FacebookUnlinkCallback(this, listener, listener));
			List params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
			params.add(new BasicNameValuePair("network", "facebook"));
			task = (FacebookUnlinkTask) unlinkTask.execute(params);
		} else {
			if( listener != null ){
				listener.onFailure(GarbevanError.getNotLoggedInError());
				listener.onComplete();
			}
		}
		return task;
	}
	
	/**
	 * Request the social tokens to check the facebook link.
	 * @param listener
	 * @return SocialTokensTask
	 */
	final public SocialTokensTask verify( SocialServiceManager manager, FacebookManagerListener listener ){
		GarbevanController garbevan = GarbevanController.getInstance();

		// The game secret from the config is passed as the first argument to the token request,
		// and FacebookTokenCallback receives the result.
		return manager.tokens( garbevan.getConfig().getGameSecret(), new FacebookTokenCallback( this, listener ) );
	}
	
	/**
	 * verifyToken
	 * 
	 * @param model
	 * @param listener
	 */
	public void verifyToken(TokensModel model, FacebookManagerListener listener) {
		if (model == null) {
			throw new IllegalArgumentException();
		}
		if (listener == null) {
			throw new IllegalArgumentException();
		}
		// Only the facebook entry of the token map is checked. If it is missing, the result is a
		// not_linked failure with code -1. If it is present, success is reported with the token's
		// id, an empty second value, the token and true. Neither path calls onComplete.
		TokensModel.Token facebookTokens = model.tokens.get("facebook");
		if (facebookTokens == null){
			listener.onFailure(new GarbevanError(null,
					-1,
					"not_linked",
					"not_linked",
					"Not linked with Facebook"));
		} else {
			listener.onFacebookVerifySuccess( 
					facebookTokens.id,
					"", 
					facebookTokens.token,
					true );
		}
	}
}
