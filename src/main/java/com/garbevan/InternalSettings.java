/*
 * Holds service-wide settings. Most are static: ports, host names, API base URLs, UI paths and
 * platform identifiers, several of them public and mutable. Each instance adds Facebook
 * credentials and the app's files directory. The constructor captures the files directory from the
 * Context it is given, and setFacebookKeys fills the three credential fields that the getters
 * later return.
 */
package com.garbevan;

import android.content.Context;

import com.garbevan.ui.DashboardActivity;

import java.io.File;

/**
 * Internal service settings.
 */
public class InternalSettings {
    public static boolean IS_DEBUG_MODE = false; 
    
    /**
     * The primary UDP port and the TCP back-channel port share the number 6603; the secondary UDP
     * port is the next one up.
     */
    public static final int UDP_SECONDARY_PORT = 6604;
    public static final int UDP_PRIMARY_PORT = 6603;
    public static final int TCP_BACKCHANNEL_PORT = 6603;
    public static String mEndpointBase = "http://service.example/api";
    public static String mPrimaryHost = "ip1.service.example";
    public static String mSecondaryHost = "ip2.service.example";
    /**
     * Base URL of the Twitter REST API, without a trailing slash.
     */
    public static String mTwitterApiBase = "https://api.twitter.com";
    /**
     * Base URL of the Facebook Graph API, with its trailing slash.
     */
    public static String mFacebookGraphBase = "https://graph.facebook.com/";
    public static final String RELEASE_NUMBER = "10";
    /**
     * Static and separate from the instance field mFacebookAppId set by setFacebookKeys; changing
     * one does not change the other.
     */
    public static String mFacebookAppID = "-1";
    
    public static final boolean UI_LOAD_FROM_SERVER = false;
    public static final String UI_LOAD_FROM_SERVER_BASE_URL = "http://192.168.0.69:3000/garbevan/";
    public static String mUiResourceVersion;
    public static final String DEFAULT_BACK_IMG = "/theme/PNBackground.png";
    public static final String GAME_BACK_IMG = "/Background.png";
    public static String packageName = "";
    public static boolean mIsJSDebug = false;
    
    private String mFacebookAppId;
    private String mFacebookSessionKey;
    private String mFacebookSessionSecret;
    
    public static final int PNAPI_VERISON = 4;
    public static final String PLATFORM_NAME = "garbevan-android";
    public static final String UNREGISTERED_USERNAME = "Unknown User";
    public static final int UNREGISTERED_USER_ID = -1;
    public static final String UNREGISTERED_COUNTRYCODE = "__";
    
    private File mFilesDirectory;

    /**
     * Public and non-final, so the dashboard activity class can be reassigned at runtime; it
     * defaults to DashboardActivity.
     */
    public static Class mDashboardActivity = DashboardActivity.class;
    /**
     * Default agreement version used when initializing the agreement view.
     */
    public static String mAgreementVersion = "1.0.1";
    
    public InternalSettings(Context context) {
        // With a null Context the directory stays null, and getFilesDirectory returns null.
        if (context != null) {
            mFilesDirectory = context.getFilesDir();
        }
    }
    
    public String getFacebookAppId() {
        return mFacebookAppId;
    }
    
    public String getFacebookKey() {
        return mFacebookSessionKey;
    }
    
    public String getFacebookSecret() {
        return mFacebookSessionSecret;
    }
    
    public File getFilesDirectory() {
        return mFilesDirectory;
    }
    
    /**
     * Until this is called, all three Facebook getters return null.
     */
    public void setFacebookKeys(String appId, String key, String secret) {
        mFacebookAppId = appId;
        mFacebookSessionKey = key;
        mFacebookSessionSecret = secret;
    }
}
