/*
 * Singleton that runs the login retry loop and holds the session state. startLoginSystem must run
 * first, because it creates the handler on which the login runnable and its retries are posted.
 * Each login attempt returns early, reposts itself after a delay, or requests a new session or a
 * verification and then reposts itself at the next backoff level. The session ID, the active flag
 * and the logged-in flag change through the activate, deactivate, invalidate and destroy methods,
 * which notify the listeners registered by name.
 */
package com.garbevan;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.api.manager.SessionManagerListener;
import com.garbevan.api.util.AndroidTerminalUtil;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;
import java.util.Iterator;

public class GarbevanCore {
	
	private Handler mGarbevanContextHandler;
	private static final long LOGIN_RETRY_DELAY_SHORT = 5 * 1000;
	
	/**
	 * Created eagerly when the class loads, so mStartActiveTime records that moment.
	 */
	private static GarbevanCore instance = new GarbevanCore();
	
	public static GarbevanCore getInstance() {
		return instance;
	}
	
	private long previousLoginTryMilis = 0;
	boolean mIsSessionControllerRunning = false;
	
	private String sessionID;
	private HashMap mSessionCreateOption = null;
	/**
	 * Static although the class is a singleton; each completed login attempt advances it, and
	 * finalizeLoginSystem resets it to LEVEL0.
	 */
	private static VerifyRetryLevel loginRetryDelayTimeMillis = VerifyRetryLevel.LEVEL0;
	static VerifyRetryLevel verifyRetryDelayTimeMillis = VerifyRetryLevel.LEVEL0;
	private boolean hasActiveSession,mIsLoggedIn;
	private GarbevanCoreSessionManagerListener createSessionListener = GarbevanCoreSessionManagerListener.createSessionListener;

	GarbevanCoreSessionManagerListener verifySessionListener = GarbevanCoreSessionManagerListener.verifySessionListener;
	
	boolean isVerifyThreadValid = false;
	
    private HashMap garbevanCoreListener = new HashMap();
	private SessionVerifyThread verifyThread;
    private SessionManagerListener mSessionVerifyListener = new SessionVerifyListener(this);
	private Runnable mLoginRunnable = new SessionLoginRunnable(this);;
	private long mStartActiveTime;

	private GarbevanCore() {
		mStartActiveTime = System.currentTimeMillis();
	}

	/**
	 * Returns false without reposting when the game key is missing or an update dialog is showing,
	 * and returns true without reposting when a session is already active.
	 */
	final boolean login() {
		GarbevanController garbevan = GarbevanController.getInstance();
		PNLog.d(LogFilter.SESSION_CONTROLLER, "Start login runnable. Has active session ? " + hasActiveSession());
		if (garbevan.getConfig().getGameKey() == null) {
			PNLog.e(LogFilter.SESSION_CONTROLLER, "gameKey is null.");
			return false;
		}
		if (hasActiveSession()) {
			return true;
		}
		if (!garbevan.getConfig().isIMEILoginDisabled()
				&& PlatformConfig.getInstance().isUsePrivacyPolicy()
				&& !Preferences.getStateOfAgreement(garbevan.getAppContext(), InternalSettings.mAgreementVersion)) {
			// While agreement is pending, the attempt is retried every 5 seconds without advancing
			// the backoff.
			mGarbevanContextHandler.postDelayed(mLoginRunnable, LOGIN_RETRY_DELAY_SHORT);
			return false;
		}
		// With a current delay D, an attempt made less than D after the previous one is postponed
		// by D; a value of 0 means no attempt yet, so the first attempt never waits.
		if (previousLoginTryMilis != 0 && (System.currentTimeMillis() - previousLoginTryMilis < loginRetryDelayTimeMillis.getDelayMillis())) {
			mGarbevanContextHandler.postDelayed(mLoginRunnable, loginRetryDelayTimeMillis.getDelayMillis());
			return false;
		}
		if (garbevan.isShowingUpdateDialog()) {
			return false;
		}
		// Offline, a pending forced update is handled, but the session request still goes ahead:
		// type 0 only recommends, type 1 marks the dialog as showing and passes the market URL to
		// the listener, and other types do nothing.
		if (!garbevan.isConnectedToNetwork()) {
			if (garbevan.getForceUpdateManager().checkUpdateState()) {
				switch(PlatformConfig.getInstance().getForceUpdateType()) {
				case 0:
					garbevan.getForceUpdateManager().updateRecommendation();
					break;
				case 1:
					garbevan.setShowUpdatingDialog(true);
					garbevan.getGarbevanListener().onGameUpdateCatched(
							Preferences.getGameInfomation(garbevan.getAppContext()).getMarketURL());
					break;
				}
			}
		}
		// Reads the controller's session ID, not this object's field; null or empty creates a
		// session, and any other value is verified.
		String key = GarbevanController.getSessionID();
		if (key == null || key.equals("")) {
			requestCreateSession();
		} else {
			//verify_session.
			sessionVerify();
		}
		// The next attempt is scheduled with the new level's delay after the attempt time is
		// recorded.
		loginRetryDelayTimeMillis = loginRetryDelayTimeMillis.next();
		previousLoginTryMilis = System.currentTimeMillis();
		mGarbevanContextHandler.postDelayed(mLoginRunnable, loginRetryDelayTimeMillis.getDelayMillis());
		return true;
	}

	public void requestCreateSession() {
		GarbevanController garbevan = GarbevanController.getInstance();
		String userKey = Preferences.getUserKey(garbevan.getAppContext(), garbevan.getCurrentUser().getStringUserId());
		// The log reports only whether a key is stored, never the key itself.
		PNLog.d(LogFilter.SESSION, garbevan.getCurrentUser().getStringUserId() + "'s decrypted userkey is " + (userKey == null ? "null" : "set"));
		// Without a key, a session is created from the main activity's IMEI and the stored create
		// option; if that throws, createByUserkey is called with the same userKey.
		if (userKey == null) {
			try {
				garbevan.getSessionManager().create(
						garbevan.getConfig(),
						AndroidTerminalUtil.getImei(GarbevanController.getMainActivity()),
						getSessionCreateOption(),
						createSessionListener);
			} catch (Exception e) {
				garbevan.getSessionManager().createByUserkey(
						garbevan.getConfig(),
						userKey,
						createSessionListener);
			}
		} else {
			garbevan.getSessionManager().createByUserkey(
					garbevan.getConfig(),
					userKey,
					createSessionListener);
		}
		
	}
    
	final synchronized void requestVerifySession() {
		GarbevanController garbevan = GarbevanController.getInstance();
		// The outcome goes to mSessionVerifyListener.
		garbevan.getSessionManager().verify(
				GarbevanController.getSessionID(),
				mSessionVerifyListener);
	}
	
	/**
	 * Relies on startLoginSystem having created mGarbevanContextHandler. Resets the backoff and
	 * verify state, then retries at once.
	 */
	final synchronized void restartLoginSystem() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "restartLoginMechanism was called.");
		// Stops verification and clears the backoff, the queued retries and the running flag,
		// which is then set again.
		finalizeLoginSystem();
		mIsSessionControllerRunning = true;
		mGarbevanContextHandler.post(mLoginRunnable);
	}

	/**
	 * Creates the thread lazily and starts it only if it is not alive; a thread that already ran
	 * cannot be restarted, and that IllegalThreadStateException is only logged.
	 */
	private synchronized void startVerifyThread() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "startVerifyThread was called.");
		if (verifyThread == null) {
			verifyThread = new SessionVerifyThread(this);
		}
		isVerifyThreadValid = true;
		if (!verifyThread.isAlive()) {
			try {
				verifyThread.start();
			} catch (IllegalThreadStateException e) {
				PNLog.e(LogFilter.SESSION_CONTROLLER, e.getMessage());
			}
		}
	}
    
	/**
	 * Drops the reference without interrupting the thread, so the next startVerifyThread builds a
	 * new one.
	 */
	final synchronized void stopVerifyThread() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "stopVerifyThread was called.");
		verifyRetryDelayTimeMillis = VerifyRetryLevel.LEVEL0;
		isVerifyThreadValid = false;
		verifyThread = null;
	}
	
	/**
	 * Listeners are notified before sessionID changes: a null previous ID means onSessionCreated,
	 * any earlier ID means onSessionActivated. Setting the ID first would report every call as an
	 * activation.
	 */
	public void activateSession(String sessionId) {
		Iterator iterator = getGarbevanCoreListener().values().iterator();
		while (iterator.hasNext()) {
    		GarbevanCoreListener listener = (GarbevanCoreListener) iterator.next();
    		if (getSessionID() == null) {
    			listener.onSessionCreated();
    		} else {
    			listener.onSessionActivated();
    		}
    	}
		
		setSessionID(sessionId);
		setHasActiveSession(true);
		setIsLoggedIn(true);
	}
	
	public void deactivateSession() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "deactivateSession was called. has active session ? " + hasActiveSession());
		GarbevanController garbevan = GarbevanController.getInstance();
		// Acts only on a true-to-false change, so onSessionLost and the TCP status listeners,
		// which are passed false, fire once per lost session.
		if (hasActiveSession() == true) {
			setHasActiveSession(false);
			if (garbevan.getGarbevanListener() != null) garbevan.getGarbevanListener().onSessionLost();
			if (garbevan.getConnectionStatusManager() != null) garbevan.getConnectionStatusManager().callTCPStatusListeners(hasActiveSession());
		}
	}

	/**
	 * Resets all three values without notifying anyone.
	 */
	public void initializeSession() {
		setSessionID(null);
		setHasActiveSession(false);
		setIsLoggedIn(false);
	}
	
	public void invalidateSession() {
		// Clearing the ID means a later activateSession reports onSessionCreated again.
		setSessionID(null);
		deactivateSession();
	}
	
	public void destroySession() {
		// Does nothing without an ID; otherwise it notifies the controller's listener and then
		// every core listener, and leaves mIsLoggedIn unchanged.
		if (getSessionID() != null) {
			setHasActiveSession(false);
			setSessionID(null);
			if (GarbevanController.getInstance().getGarbevanListener() != null) GarbevanController.getInstance().getGarbevanListener().onSessionLost();
			
			Iterator iterator = getGarbevanCoreListener().values().iterator();
			while (iterator.hasNext()) {
	    		GarbevanCoreListener listener = (GarbevanCoreListener) iterator.next();
	    		listener.onSessionDestroyed();
	    	}
		}
	}
	
	public void registerGarbevanCoreListener(String name, GarbevanCoreListener listener) {
		// Keyed by name, so reusing a name replaces the earlier listener; notification order
		// follows the HashMap and is unspecified.
		garbevanCoreListener.put(name, listener);
	}

	public synchronized void startLoginSystem(Looper looper) {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "startLoginMechanism was called.");
        // A new handler is made on the given looper and the first attempt is queued at once.
        mGarbevanContextHandler = new Handler(looper);
        mIsSessionControllerRunning = true;
        mGarbevanContextHandler.post(mLoginRunnable);
	}
	
	public synchronized void finalizeLoginSystem() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "finalizeLoginMechanism was called.");
		stopVerifyThread();
	    previousLoginTryMilis = 0;
	    loginRetryDelayTimeMillis = VerifyRetryLevel.LEVEL0;
	    // Checked for null because finalize can run before any start created the handler.
	    if (mGarbevanContextHandler != null) mGarbevanContextHandler.removeCallbacks(mLoginRunnable);
	    mIsSessionControllerRunning = false;
	}

	public void setSessionCreateOption(HashMap sessionCreateOption) {
		mSessionCreateOption = sessionCreateOption;
	}

	public HashMap getSessionCreateOption() {
		return mSessionCreateOption;
	}

	public void setHasActiveSession(boolean hasActiveSession) {
		this.hasActiveSession = hasActiveSession;
	}

	public boolean hasActiveSession() {
		return hasActiveSession;
	}

	public void setSessionID(String sessionID) {
		this.sessionID = sessionID;
	}

	public String getSessionID() {
		return sessionID;
	}

	/**
	 * A null Boolean throws NullPointerException on unboxing.
	 */
	public void setIsLoggedIn(Boolean isLoggedIn) {
		this.mIsLoggedIn = isLoggedIn;
	}

	public boolean getIsLoggedIn() {
		return mIsLoggedIn;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getGarbevanCoreListener() {
		return garbevanCoreListener;
	}
	
	public synchronized void sessionVerify() {
		PNLog.d(LogFilter.SESSION_CONTROLLER, "sessionVerify was called.");
		// Both checks use the controller's static state; with an activity but no session ID, the
		// verify listener gets an invalid_session failure with code -1 and no request is sent.
		if (GarbevanController.getMainActivity() != null && GarbevanController.getSessionID() != null) {
		    //activityがあれば、セッション回線の監視をはじめる.
			startVerifyThread();
		} else if (GarbevanController.getMainActivity() == null) {
		    //activityがない→application entry pointが実行されていない(app is running background.)
			PNLog.w(LogFilter.SESSION_CONTROLLER, "running background. so doesn't call sessionVerify.");
		} else if (GarbevanController.getSessionID() == null) {
			//セッションIDが既にない場合。
			mSessionVerifyListener.onFailure(new GarbevanError(null, -1, "invalid_session", "invalid_session", "invalid_session"));
		}
	}
	
	/**
	 * Epoch milliseconds at which the singleton was constructed.
	 */
	public long getStartActiveTime() {
		return mStartActiveTime;
	}
    
}
