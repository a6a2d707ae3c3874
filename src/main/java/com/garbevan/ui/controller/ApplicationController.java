/*
 * Answers the web UI's application requests: version, setting lookups, a feature flag object built
 * from Config, the handshake, and the user's agreement choice. Each handler reads query parameters
 * from the inherited request and then either writes request.response directly or marks the request
 * ok or error. handshake is the only handler here that can defer its answer. When the current
 * user's custom icon URL is not cached, it keeps the request pending and passes the JSON it has
 * built so far to CurrentUserIconListener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Config;
import com.garbevan.Global;
import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.User;
import com.garbevan.User.UserIconType;
import com.garbevan.api.networklmpl.udp.NATChecker;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationController extends NativeController {
	public String getVersion() {
		// Falls back to "1.0.0" when no GarbevanController instance exists yet.
		return ( GarbevanController.getInstance() == null ? "1.0.0" : GarbevanController.getInstance().getConfig().mGameVersion);
	}

	/*
	 * Header Button Operations
	 */
	
	// /application/disable_header_buttons
	public void disable_header_buttons() {
		request.setAsOk();		// TODO: implements function
	}

	/*
	 * System Operations
	 */

	// /application/garbevan_settings
	public void garbevan_settings() {
		GarbevanController controller = GarbevanController.getInstance();
		
		Map<String, String> parameters = request.getParams();
		String type = parameters.get( "type" );
		String key = parameters.get( "key" );
		
		String object = null;
		// Only the "string" type with one of the two known keys yields text. Any other string key
		// leaves object null, so the request ends as an error.
		if ( type.equals( "string" ) ) {
			if ( key.equals( "ActionButtonName" ) ) {
				object = "Visit Restaurant";
			}
			else if ( key.equals( "LevelFormat" ) ) {
				object = "Level: __LEVEL__";
			}
		}
		else if ( type.equals( "int" ) ) {
			object = null;
		}
		else {
			// Any type other than string or int is answered as a boolean string that tells whether
			// Config holds a game key.
			if ( controller.getConfig().getGameKey() != null ) {
				object = "true";
			}
			else {
				object = "false";
			}
		}
		
		// A null object, from the int branch or an unmatched string key, becomes an error.
		// Otherwise the value is returned under the "value" key.
		if ( object != null ) {
			request.setAsOkWithObject( object, "value" );
		}
		else {
			request.setAsError();
		}
	}
	
	// /application/garbevan_plist
	public void garbevan_plist() {
		GarbevanController controller = GarbevanController.getInstance();
		Config config = controller.getConfig();
		
		JSONObject top = new JSONObject();
		JSONObject plist = new JSONObject();
		
		// The response is built by hand and assigned below instead of going through setAsOk. If a
		// put throws, the partly filled top object is still sent.
		try {
			plist.put( "AchievementsEnabled", config.isAchievementEnabled() );
			plist.put( "AutorotateEnabled", false );
			plist.put( "DisableRotationInIPhone", false );
			plist.put( "ItemsEnabled", config.isItemsEnabled() );
			plist.put( "LeaderboardsEnabled", config.isLeaderboardsEnabled() );
			plist.put( "LobbyEnabled", config.isLobbyEnabled() );
			plist.put( "NetworkMatchEnabled", config.isInternetMatchEnabled() );
			plist.put( "StoreEnabled", config.isStoreEnabled() );
			plist.put( "QuickMatchOnly", config.isQuickMatchOnly() );		// Quick Match Only
			plist.put( "NonPlayerCharacters", 0 );							// Not Implement (dummy)
			plist.put( "RTTThreshold", config.getRTTThreshold() );
			top.put( "plist", plist );
			
			top.put( "status", "ok" );
		}
		catch ( JSONException ex ) {
			ex.printStackTrace();
		}
		
		request.response = top.toString();
	}
	
	// /application/handshake
	public void handshake() {
		GarbevanController controller = GarbevanController.getInstance();
		// カレントユーザを取得する。
		boolean isUserRequired = true;
		// With no controller, user stays null, so the user block below is skipped and the session
		// and login fields are left out.
		User user = (controller == null ? null : controller.getCurrentUser());
		
		// WebUI変数の設定
		String path = request.dashboard.getUrl();
		Map<String, String> params = request.getParams();
		// offline_readable is true only when the parameter parses as "true", ignoring case, per
		// Boolean.valueOf. An absent parameter or any other text gives false.
		boolean offlineReadable = (params.get("offline_readable") != null ? Boolean.valueOf(params.get("offline_readable")).booleanValue() : false);
		String headerButtons = (params.get("disabled_header_buttons") != null ? params.get("disabled_header_buttons") : null);
		// Page caching is recorded only when the dashboard has a URL. A missing
		// disabled_header_buttons parameter is stored as "none".
		if ( path != null ) {
			Global.setPageCache(path, offlineReadable, headerButtons != null ? headerButtons : "none");
		}
			
		// レスポンスの設定
		JSONObject json = new JSONObject();
		try {
	    	json.put("status", "ok");
			if ( controller != null ) {
				json.put("session", GarbevanController.getSessionID());
			}
			json.put("version", getVersion());
			json.put("is_debug", InternalSettings.mIsJSDebug);
			if ( controller != null ) {
				// Login state is sent as the string "true" or "false", not as a JSON boolean.
				json.put("is_logged_in", String.valueOf(GarbevanCore.getInstance().hasActiveSession()));
			}
			json.put("language", Locale.getDefault().getLanguage());
			json.put("nat_type", NATChecker.natType);

	    	if (user != null) {
				// カレントユーザを設定する。
	    		if (user.getIconType() != UserIconType.DEFAULT && user.getIconUrl() != null) {
					String realImageUrl = controller.getWebUiResourceUpdateManager().getCachedIconUrl(String.valueOf(user.getUserId()));
					if (realImageUrl == null) {
						// Clearing this flag has two effects: current_user is kept out of json
						// here, and request.response is not written at the end. The response is
						// left to CurrentUserIconListener, which gets the same json object.
						isUserRequired = false;

						// WebUIからJavaScriptが終了した後に、リスナ経由でコールバックが来るようにWaitCountを差分することで対処する。
						request.waitForServerResponse();
						
						controller.getUserManager().getImageURLForUser(user, new CurrentUserIconListener(this, user, controller, json));
					}
					else {
						// The cached address replaces the user's icon URL before serialization, so
						// current_user carries the cached URL.
						user.setIconUrl(realImageUrl);
					}
	    		}
				if (isUserRequired) {
					json.put("current_user", user.toJSONObject());
				}
	    	}
			if (isUserRequired) {
				request.response = json.toString();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	// /application/respond_to_agreement
	public void respond_to_agreement() {
		PNLog.d( LogFilter.APPLICATION, "Start" );
		
		Map<String, String> parameters = request.getParams();
		String result = parameters.get( "is_agreed" );
		
		GarbevanController controller = GarbevanController.getInstance();
		// is_agreed must be present. Only the exact text "true" records agreement; any other value
		// records refusal. Both saves are keyed by the current agreement version, and the push
		// state is always saved as true.
		Preferences.saveStateOfAgreement( controller.getAppContext(), InternalSettings.mAgreementVersion, result.equals("true") );
		Preferences.savePushStateOfAgreement( controller.getAppContext(), InternalSettings.mAgreementVersion, true );
		request.setAsOk();
		
		PNLog.d( LogFilter.APPLICATION, "End" );
	}
}
