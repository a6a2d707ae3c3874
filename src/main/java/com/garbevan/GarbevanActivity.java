/*
 * Base activity that connects a game's screens to the Garbevan controller and its session system.
 * In onCreate, an activity that declares getGameConfig starts the controller from that config and
 * begins login, either directly or after a stored user key is found; other activities just pick up
 * the running controller. onStart and onResume register the activity as the controller's main
 * activity and listener, and onStop unregisters it. Session callbacks become overridable onUserDid
 * hooks, and dashboard requests go to the registration, privacy-policy or plain dashboard screen
 * depending on agreement, guest and network state.
 */
package com.garbevan;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.networklmpl.http.ScreenURLs;
import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.UserKeyUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.GarbevanAlertDialog;
import com.garbevan.util.MiscUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Subclasses must supply getGameConfig; the empty protected hooks are meant to be overridden and
 * are called from the points described on their callers.
 */
public abstract class GarbevanActivity extends Activity implements LaunchDashboardDelegate, GarbevanListener {
	
	/**
	 * Overlay frame kept on top of the content; the notification manager draws into it from
	 * onResume, and onPause empties it.
	 */
	private FrameLayout frameLayout;
	
	/**
	 * Stays null when the controller start fails; onPause, onResume and registerActivity check it
	 * before use.
	 */
	public GarbevanController garbevan;
	private static final int LAUNCHDASHBOARD_REQUEST_CODE = 444;
	private static final long SHOW_VERSION_UP_NOTIFICATION_DELAY = 1500;
	static final long CHECK_AGREE_INTERVAL_TIME_MILLIS = 2000;
	static final long GENERATE_USERKEY_DELAY_TIME_MILLIS = 8000;
	ProgressDialog mProgressDialog;

	/**
	 * Each setContentView overload replaces the content, so the overlay frame is attached again
	 * afterwards to stay above the new views.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		addNotificationBarView();
	}
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		addNotificationBarView();
	}
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		addNotificationBarView();
	}
	/**
	 * The frame is created once and reused. It is detached from its old parent first because
	 * Android refuses to add a view that already has a parent, which would happen on a second
	 * setContentView or on onResume.
	 */
	protected void addNotificationBarView() {
		if (frameLayout == null)
			frameLayout = new FrameLayout(this);
		// remove from parent view if it already exists
		ViewGroup parent = (ViewGroup)frameLayout.getParent();
		if (parent != null)
			parent.removeView(frameLayout);
		// add notificationBarView to current view
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		addContentView(frameLayout, params);
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 300 triggers room creation through the nearby manager, and a returning
		// dashboard fires onDashboardDisappeared; other codes are ignored.
		if (requestCode == 300) {
			GarbevanController.getInstance().getNearbyManager().createRoom();
		} else if (requestCode == LAUNCHDASHBOARD_REQUEST_CODE) {
			onDashboardDisappeared();
		}
	}

	protected void onDashboardAppeared() {}
	protected void onDashboardDisappeared() {}

	/**
	 * Posts only when no handler exists yet; mHandler is shared with startLaunchDashboardRunnable,
	 * so whichever of the two runs first in this activity is the only one that posts.
	 */
	final void startToGenerateUserkey() {
		if (mHandler == null) {
			mHandler = new Handler(getMainLooper());
			mHandler.post(generateUserkeyRunnable);
		}
	}
	
	/**
	 * Passes the application's main looper, so GarbevanCore posts and retries its login runnable
	 * on the main thread.
	 */
	final void startToLogin() {
		GarbevanCore garbevanCore = GarbevanCore.getInstance();
		garbevanCore.startLoginSystem(GarbevanController.getInstance().getAppContext().getMainLooper());
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set parameters for internal SDK
		InternalSettings.mUiResourceVersion = "4";
		InternalSettings.mFacebookAppID = "YOUR_FACEBOOK_APP_ID";
		// Only a game activity starts the service and logs in; the login path follows the config's
		// IMEI setting.
		if (isGameActivity()) {
			if (!startGarbevanService()) {
				return;
			}
			if (GarbevanController.getInstance().getConfig().isIMEILoginDisabled()) {
				PNLog.i(LogFilter.ACTIVITY, "IMEI login is disabled.");
				loginWithoutIMEI();
			} else {
				PNLog.i(LogFilter.ACTIVITY, "IMEI login is enabled.");
				loginWithIMEI();
			}
	    } else {
	    	garbevan = GarbevanController.getInstance();
	    	if (garbevan == null) {
	    		finish();
	    	}
	    }
	}
    
    /**
     * getDeclaredMethod sees only methods declared on the concrete runtime class, so an activity
     * that inherits getGameConfig from an intermediate superclass counts as non-game; any
     * reflection error also gives false.
     */
    private boolean isGameActivity() {
		try {
			getClass().getDeclaredMethod("getGameConfig");
		} catch (NoSuchMethodException e) {
			return false;
		} catch (Exception e) {
			return false;
		}
		return true;
    }

	// Without a config from the game the start fails; the activity then runs without a controller.
	private boolean startGarbevanService() {
		HashMap params = getGarbevanStartParams();
		if (params == null) {
			onGarbevanStartFailed();
			return false;
		}
    	garbevan = GarbevanController.start(getApplicationContext(),
        		params,
        		this);
        onGarbevanStart();
        return true;
    }
    
	/**
	 * Login starts before the agreement check. While the agreement is missing and privacy policy
	 * is in use, GarbevanCore keeps retrying every five seconds, and the policy screen shown here
	 * lets the user agree.
	 */
	private void loginWithIMEI() {
        startToLogin();
        boolean hasAgreed = Preferences.getPushStateOfAgreement(garbevan.getAppContext(), InternalSettings.mAgreementVersion);
    	if (!hasAgreed && GarbevanController.getInstance().getConfig().canDisplayPrivacyPolicyViewAtLaunch()) {
			launchDashboardWithPrivacyPolicy(garbevan.getAppContext());
        }
	}
	
    /**
     * With a stored user key for the current user, login starts at once; without one,
     * LatestUserKeyListener receives the result of the search for the latest key.
     */
    private void loginWithoutIMEI() {
    	GarbevanController garbevan = GarbevanController.getInstance();
        String uid = garbevan.getCurrentUser().getStringUserId();
        String key = Preferences.getUserKey(this, uid);
        if (key == null) {
        	PNLog.i(LogFilter.ACTIVITY, "There is no userkey.");
        	UserKeyUtil.findLatestUserKey(this,
        			new LatestUserKeyListener(this, garbevan));
        } else {
        	startToLogin();
        }
	}
	
	Runnable waitToAgreeToPrivacyPolicyRunnable = new ActivityStartupRunnable(this);
	Runnable generateUserkeyRunnable = new GenerateUserKeyRunnable(this);
	Handler mHandler;
	
	/**
	 * Uses the registered main activity's looper, and again posts only if mHandler was not created
	 * earlier.
	 */
	private void startLaunchDashboardRunnable() {
		if (mHandler == null) {
			mHandler = new Handler(GarbevanController.getMainActivity().getMainLooper());
			mHandler.post(waitToAgreeToPrivacyPolicyRunnable);
		}
	}
	
	public void onException(Exception e) {
	}

	public void onGameUpdateCatched(String marketURL) {
	}

	public void onUserUpdate() {
	}

	@Override
    public void onTwitterLinkChange() {
    }
    
	/**
	 * A guest is sent to registration when the config asks for it; the login hook and the version
	 * check run only when a notification manager exists.
	 */
	@Override
    public void onSessionCreated(User me) {
    	PNLog.d(LogFilter.ACTIVITY, "Activity's onSessionCreated was called. " + me.toString());
    	GarbevanController garbevan = GarbevanController.getInstance();
    	if (me.isGuest() && garbevan.getConfig().shouldShowRegistrationAutomaticallly()) {
			launchDashboardWithStartUp(garbevan.getAppContext(), null);
    	}
    	if (garbevan.getNotificationManager() != null) {
        	onUserDidLogin(me);
    		if (garbevan.getConfig().shouldShowVersionUpNotification()) {
    			if (isNewVersionAvailable()) {
    	    		showVersionUpNotification();
    			}
    		}
    	}
	}
    
	@Override
    public void onSessionLost() {
		onUserDidBecomeOffline();
    }

	@Override
	public void onLogIn() {}

	@Override
	public void onLogOut() {
		onUserDidLogout();
	}
	@Override
	public void onSwitchUser(User me) {}

	@Override
	public void onDeviceStateChange(boolean tcpConnected) {}
	/**
	 * Only failures whose request URI path is exactly /api/session/create count as a failed login;
	 * errors without a URI are ignored.
	 */
	@Override
	public void onFailure(GarbevanError e) {
		if (e.uri != null && e.uri.getPath().equals("/api/session/create")) {
			onUserDidFailToLogin(e);
		}
	}
	
	/**
	 * True only when the server's version string converts to a strictly larger integer than the
	 * configured mGameVersion; a null, equal or smaller version gives false.
	 */
	private boolean isNewVersionAvailable() {
		String newVersion = garbevan.getCurrentGame().getVersion();
		if (newVersion != null) {
			int newVersionNumber = MiscUtil.convertStringVersionToInteger(newVersion);
			int currentVersionNumber = MiscUtil.convertStringVersionToInteger(garbevan.getConfig().mGameVersion);
			if (newVersionNumber > currentVersionNumber) {
				return true;
			}
		}
		return false;
	}
	private void showVersionUpNotification() {
		Handler handler = new Handler(getMainLooper());
		handler.postDelayed(new NewVersionNotifyRunnable(this), SHOW_VERSION_UP_NOTIFICATION_DELAY);
	}
	
	@Override
    protected void onPause() {
        super.onPause();
        // onResume sets up both the notification manager and the overlay again.
        if (garbevan != null && garbevan.getNotificationManager() != null) garbevan.getNotificationManager().finish();
        if (frameLayout != null) frameLayout.removeAllViews();
        if (isFinishing()) {
        	isTaskRoot();
        }
    }
	
    @Override
    protected void onResume() {
        super.onResume();
        // Registers again if another activity became main activity in the meantime, then gives the
        // re-added overlay to the notification manager.
        if (GarbevanController.getMainActivity() != this) {
        	registerActivity();
        }
        addNotificationBarView();
        if (garbevan != null && garbevan.getNotificationManager() != null) garbevan.getNotificationManager().setup(this, frameLayout);
    }
    
    private void registerActivity() {
    	if (garbevan == null) return;
    	GarbevanController.setMainActivity(this);
    	garbevan.setGarbevanListener(this);
    	garbevan.resumeMonitoringNetwork();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	registerActivity();
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Only the registered activity unregisters itself, so an activity that another already
        // replaced in onStart leaves the newer registration intact; network monitoring is paused 5
        // seconds later on the calling thread's looper.
        if (GarbevanController.getMainActivity() == this) {
        	GarbevanController.setMainActivity(null);
        	garbevan.setGarbevanListener(null);
        	new Handler().postDelayed(new PauseNetworkMonitorRunnable(this), 5000);
        }
    }
    
    private void showNotSignedInMessage() {
    	String title = getString(R.string.PN_UI_Connection_Fail);
    	String message = getString(R.string.PN_UI_SERVERERROR_not_signed_in_message);
    	GarbevanAlertDialog dialog = new GarbevanAlertDialog(this, title, message, GarbevanAlertDialog.ALERT_TYPE_OK);
    	dialog.show();
    }
    
    protected void onGarbevanStart() {}
    
    protected void onGarbevanStartFailed() {}
    
    protected abstract Config getGameConfig();
    
    protected void onUserDidLogin(User me) {}
    protected void onUserDidLoginWithDataSynced() {}
    protected void onUserDidBecomeOffline() {}
    protected void onUserDidLogout() {}
    protected void onUserDidFailToLogin(GarbevanError e) {}
    
    @Override
    public void onSessionCreatedWithDataSynced() {
    	onUserDidLoginWithDataSynced();
    }
    
    /**
     * Without a controller, a not-signed-in dialog appears. Once IMEI login is off or the
     * agreement is stored, a connected guest who is not an unregistered user gets registration
     * with url pending, and everyone else gets the dashboard at url. Otherwise the agreement-wait
     * runnable is posted and the policy is shown.
     */
    public void launchDashboardDelegate(String url) {
		GarbevanController garbevan = GarbevanController.getInstance();
		if (garbevan != null) {
			if (garbevan.getConfig().isIMEILoginDisabled()
					|| Preferences.getStateOfAgreement(this, InternalSettings.mAgreementVersion)) {
				if (garbevan.isGuest()
						&& garbevan.isConnectedToNetwork()
						&& !garbevan.isUnRegisterUser()) {
					launchDashboardWithStartUp(this, url);
				} else {
					launchDashboard(this, url);
				}
			} else {
				startLaunchDashboardRunnable();
				launchDashboardWithPrivacyPolicy(this);
			}
		} else {
			showNotSignedInMessage();
        }
	}
	
	final void launchDashboard(Context currentActivity) {
		String url = GarbevanController.getInstance().getWebUiResourceUpdateManager().getHomeScreenUrl();
		launchDashboard(currentActivity, url);
	}
	
	private void launchDashboard(Context currentActivity, String suspendedUrl) {
		Intent intent = new Intent(this, InternalSettings.mDashboardActivity);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.garbevan.Garbevan.url", suspendedUrl);
        launchDashboardAtUrl(currentActivity, intent, suspendedUrl);
	}

	/**
	 * Always starts from this activity with the dashboard request code, so the result returns to
	 * onActivityResult; onDashboardAppeared runs first.
	 */
	private void launchDashboardAtUrl(Context currentActivity, Intent intent, String suspendedUrl) {
        onDashboardAppeared();
		Context context = this;
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("com.garbevan.Garbevan.url", suspendedUrl);
        ((Activity) context).startActivityForResult(intent, LAUNCHDASHBOARD_REQUEST_CODE);
	}
	
	/**
	 * The web UI root directory is deleted before the policy is shown, and the hideHeader extra is
	 * set on the intent.
	 */
	private void launchDashboardWithPrivacyPolicy(Context currentActivity) {
		WebUiResourceUpdateManager.deleteRootDirectory();
		Intent intent = new Intent(currentActivity, InternalSettings.mDashboardActivity);
		intent.putExtra("com.garbevan.Dashboard.hideHeader", true);
		String url = ScreenURLs.getPrivacyPolicyScreenURL();
		launchDashboardAtUrl(currentActivity, intent, url);
	}

	/**
	 * The pending url is UTF-8 URL-encoded into dashboard_pended_url, e.g. a b?c=1 becomes
	 * a+b%3Fc%3D1; with no url, or if encoding throws, the plain registration screen opens.
	 */
	private void launchDashboardWithStartUp(Context currentActivity, String suspendedUrl) {
		PNLog.d(LogFilter.ACTIVITY, "Start to load register page. SuspendedURL is " + suspendedUrl);
		Intent intent = new Intent(currentActivity, InternalSettings.mDashboardActivity);
		if (suspendedUrl != null) {
			try {
				String encodedUrl = URLEncoder.encode(suspendedUrl, "UTF-8");
				launchDashboardAtUrl(currentActivity, intent,
						ScreenURLs.getRegistrationScreenURL() + "?dashboard_pended_url=" + encodedUrl);
				return;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		launchDashboardAtUrl(currentActivity, intent, ScreenURLs.getRegistrationScreenURL());
	}

	public void setContext(Context context) {
		attachBaseContext(context);
	}
	
	public HashMap getOption() {
		return null;
	}

	/**
	 * A null config makes startGarbevanService fail. A custom UI resource ID of -1 is replaced by
	 * the default theme's ID before being stored under config.
	 */
	public HashMap getGarbevanStartParams() {
		Config config = getGameConfig();
		if (config == null) return null;
		if (config.getCustomUIResourceID() == -1) {
			config.setCustomUIResourceID(getDefaultUIResourceID());
		}
		HashMap option = new HashMap();
		option.put("config", config);
		option.put("option", getOption());
		return option;
	}
	
	/**
	 * getIdentifier returns 0 when no such raw resource exists in the app package.
	 */
	public int getDefaultUIResourceID() {
		return getResources().getIdentifier("pn_default_ui_theme_garbevan", "raw", getPackageName());
	}
    
}
