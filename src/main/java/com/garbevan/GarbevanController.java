/*
 * Holds the single controller that connects the session, the HTTP service, the pool of managers,
 * network monitoring and match state, and gives the game and dashboard one entry point to all of
 * them. start() builds the instance on its first call. That build initializes Global, sets up the
 * session through GarbevanCore, opens the local DB, creates the manager pool and loads the cached
 * user. Every call to start() then applies the listeners again and restores the cached icon URL.
 * Many API methods hand work to a pool manager and wrap the caller's listener in an adapter that
 * receives this controller. Getters for the lobby, room and room listener branch on
 * MatchController's state. logout() tears the session down and clears the static instance, so the
 * next start() builds a new controller.
 */
package com.garbevan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.garbevan.api.db.LocalDB;
import com.garbevan.api.db.LocalLeaderboardDB;
import com.garbevan.api.manager.AchievementManager;
import com.garbevan.api.manager.AgreementManager;
import com.garbevan.api.manager.AgreementManagerListener;
import com.garbevan.api.manager.ConnectionStatusManager;
import com.garbevan.api.manager.DedupRequestManager;
import com.garbevan.api.manager.DeviceManager;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.FacebookManagerListener;
import com.garbevan.api.manager.ForceUpdateManager;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.manager.GameManagerListener;
import com.garbevan.api.manager.IntentManager;
import com.garbevan.api.manager.ItemManager;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.manager.MatchManager;
import com.garbevan.api.manager.NativeRequestManager;
import com.garbevan.api.manager.NotificationManager;
import com.garbevan.api.manager.NullAchievementManagerListener;
import com.garbevan.api.manager.NullMatchManagerListener;
import com.garbevan.api.manager.NullReportManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.manager.NullUserManagerListener;
import com.garbevan.api.manager.ReportManager;
import com.garbevan.api.manager.RoomManager;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.SessionManager.SocialServiceType;
import com.garbevan.api.manager.SessionManagerListener;
import com.garbevan.api.manager.SocialServiceManager;
import com.garbevan.api.manager.SplashManager;
import com.garbevan.api.manager.StoreManager;
import com.garbevan.api.manager.TwitterManager;
import com.garbevan.api.manager.TwitterManagerListener;
import com.garbevan.api.manager.UserManager;
import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.networklmpl.NetworkDeviceMonitor;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.HttpEventObserver;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;
import com.garbevan.api.networklmpl.udp.KeepNATTable;
import com.garbevan.api.networklmpl.udp.NATChecker;
import com.garbevan.api.networklmpl.udp.PairingListener;
import com.garbevan.api.networklmpl.udp.RematchListener;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.api.networklmpl.udp.UDPConnectionServiceListener;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.SocialServiceConnector;
import com.garbevan.api.util.ValidationUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.AchievementListener;
import com.garbevan.ui.LeaderboardHighScoreListener;
import com.garbevan.ui.RoomUpdateListener;
import com.garbevan.ui.controller.MatchController;
import com.garbevan.ui.controller.MatchController.MatchState;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Implements RematchListener so rematch events reach this controller. It passes dialog and member
 * updates on to the room update listener, and starts or unlocks the current room through the match
 * and room managers.
 */
public class GarbevanController implements RematchListener {
	/**
	 * Package-visible and set once in the constructor. Preferences, receiver registration and the
	 * files directory are all reached through it.
	 */
	Context mAppContext;
	HTTPService mHttpService;

	private HttpEventObserver mHttpEventObserver;

	private NetworkDeviceMonitor mNetworkDeviceMonitor;

	/**
	 * Loaded from the preferences cache in the constructor. getCurrentUser falls back to the cache
	 * while this is null, but many methods here read the field directly and get no such fallback.
	 */
	User mCurrentUser;

	/**
	 * Read only when MatchController is in the Internet state. The Local state takes the lobby
	 * from the nearby manager instead.
	 */
	private Lobby mCurrentLobby;
	private Game mCurrentGame;

	/**
	 * Created in the constructor from mConfig. Each manager getter below returns null when this is
	 * null, so code in the constructor that needs a manager must run after the pool exists.
	 */
	private ManagerPool mManagerPool;

	/**
	 * Null until setUDPController is called. Only setInternetMatchPairingListener checks it for
	 * null; the pairing and ping methods and the Internet branch of getCurrentRoom dereference it,
	 * so it must be set before they run.
	 */
	private UDPController mUDPController;

	/**
	 * @return the current instance of UDP controller.
	 */
	public UDPController getUDPController() {
		return mUDPController;
	}

	/**
	 * Set the UDPController.
	 */
	public void setUDPController(UDPController controller) {
		mUDPController = controller;
	}

	/**
	 * Built from the application context in the constructor. postToFacebookWall reads the stored
	 * Facebook key from it.
	 */
	private InternalSettings mInternalSettings;

	/**
	 * Set a listener for pairing internet match on the UDPController, if any.
	 */
	public void setInternetMatchPairingListener(PairingListener listener) {
		// Does nothing when no UDP controller has been set. The listener is not kept, so a
		// controller set later will not receive it.
		if (mUDPController != null)
			mUDPController.setPairingListener(listener);
	}

	/**
	 * Instance of NAT checker.
	 */
	NATChecker mNATChecker;

	/**
	 * Returns the NAT checker instance.
	 */
	public NATChecker getInstanceOfNatChecker() {
		return mNATChecker;
	}

	/**
	 * Set NAT checker instance.
	 * @param nat
	 */
	public void setInstanceOfNATChecker(NATChecker nat) {
		mNATChecker = nat;
	}
	/**
	 * Used only while the match state is Internet. In the Local state the room listener lives on
	 * the nearby manager.
	 */
	private RoomUpdateListener mRoomUpdateListener;
	/**
	 * Reset to false by logout, so a new login can show the notification again.
	 */
	private boolean hasShownLoginNotif = false;
	private Activity mDashboard;
	/**
	 * Supplies the game context saved in the constructor and the internet-match flag that
	 * pauseMonitoringNetwork checks.
	 */
	private Config mConfig;

	/**
	 * Current Dashboard activity.
	 * 
	 * @return mDashboard
	 */
	public Activity getBaseDashboard() {
		return mDashboard;
	}

	/**
	 * Static, so the value is shared process-wide. logout does not clear it. Alert dialogs,
	 * purchases and pauseMonitoringNetwork all depend on whether it is set.
	 */
	public static Activity getMainActivity() {
		return mMainActivity;
	}

	public static void setMainActivity(Activity mainActivity) {
		mMainActivity = mainActivity;
	}

	/**
	 * Set current Dashboard.
	 * 
	 * @param context
	 */
	public void setBaseDashboard(Activity context) {
		mDashboard = context;
	}

	/* Listenter of Game Session */
	private GameSessionListener mGameSessionListener;

	/**
	 * Backing field for getMainActivity and setMainActivity. Because it is static and outside the
	 * singleton, it outlives the controller instance.
	 */
	private static Activity mMainActivity;

	/**
	 * Returns null when GarbevanCore has no instance.
	 */
	public static String getSessionID() {
		// Calls GarbevanCore.getInstance twice. It returns null only when that instance is absent,
		// otherwise whatever session ID the core holds.
		return GarbevanCore.getInstance() != null ? GarbevanCore.getInstance()
				.getSessionID() : null;
	}

	/********************************************************************
	 * Constructor
	 *******************************************************************/
	private GarbevanController(Context context, HTTPService httpService,
			Config config, HashMap garbevanCoreOption) {
		// The constructor's order matters. The session options are set before initializeSession so
		// the new session sees them. The manager pool is created before getMasterManager is
		// called, because that getter returns null without a pool and the setContext call would
		// fail.
		mHttpService = httpService;
		Global.init();
		mConfig = config;
		mAppContext = context;

		// Must come before initializeSession on the next line so the created session uses these
		// options.
		GarbevanCore.getInstance().setSessionCreateOption(garbevanCoreOption);
		GarbevanCore.getInstance().initializeSession();
		mNetworkDeviceMonitor = new NetworkDeviceMonitor();
		mPNCoreSessionManagerListener = new GarbevanCoreSessionManagerListener();
		// The receiver is only created here. It is registered later by resumeMonitoringNetwork,
		// through enableConnectivityReceiver, and unregistered by pause and logout.
		mConnectivityReceiver = new NetworkChangeReceiver(this);
		LocalDB.initLocalDB(mAppContext, 1);
		// Must come before the next line. getMasterManager returns null while mManagerPool is
		// unset.
		mManagerPool = new ManagerPool(mConfig);
		getMasterManager().setContext(mAppContext);

		/* Getting Current User Info */
		mCurrentUser = Preferences.getCachedUser(mAppContext);
		// After this the constructor saves the game activity's class name. That needs mConfig and
		// its game context to be non-null, or the constructor throws NullPointerException.
		mInternalSettings = new InternalSettings(context);

		/* Save the game activity class name */
		Preferences.saveActivityClassName(mAppContext,
				mConfig.getGameContext().getClass().getName());
	}

	/********************************************************************
	 * Singleton Initializer
	 *******************************************************************/

	private static volatile GarbevanController instance = null;

	/**
	 * Returns null before the first start() call and again after logout() has cleared the field.
	 */
	public static GarbevanController getInstance() {
		return instance;
	}

	/**
	 * Synchronized, so concurrent callers cannot both see a null instance and build two
	 * controllers. The "config" and "option" entries are cast without checks. A missing "config"
	 * makes the constructor fail when it reads the game context, and a wrongly typed entry throws
	 * ClassCastException.
	 */
	public static synchronized GarbevanController start(Context context,
			HashMap options, GarbevanListener listener) {
		if (instance == null) {
			Config config = (Config) options.get("config");
			HTTPService service = new HTTPService();
			HashMap dict = (HashMap) options.get("option");

			/*
			 * Create the GarbevanController if there is none yet (App is
			 * restarted etc.).
			 */
			instance = new GarbevanController(context, service, config, dict);
			// Set only when a new controller is built. Later start() calls leave the static
			// package name as it is.
			InternalSettings.packageName = context.getPackageName();
			PNLog.i(LogFilter.GARBEVAN_CONTROLLER, "New GarbevanController created");
		}
		// Runs on every start() call, not only the first, so platform configuration is refreshed
		// each time.
		PlatformConfig.getInstance().init(context);
		// The same listener becomes both the general and the game listener. A null listener is
		// replaced by a NullGarbevanListener in both setters.
		instance.setGarbevanListener(listener);
		instance.setGameGarbevanListener(listener);

		/* Fetch cached icon URL, and set it as user's icon URL */
		String key = String.valueOf(instance.mCurrentUser.getUserId());
		// The icon cache is keyed by the user ID as a decimal string: user ID 42 gives key "42".
		// This needs mCurrentUser to be non-null, since the field is read directly. When no URL is
		// cached, the user keeps the icon URL it already has.
		String cachedImageUrl = instance.getWebUiResourceUpdateManager()
				.getCachedIconUrl(key);
		if (cachedImageUrl != null) {
			instance.mCurrentUser.setIconUrl(cachedImageUrl);
		}
		return instance;
	}

	public static synchronized void startTest(Context context,
			HTTPService service, Global global, InternalSettings config,
			String key, GarbevanListener listener) {
	}

	/**
	 * The directory is <app files dir>/.garbevan/ui/back_image. It is only built as a path here and
	 * never created.
	 */
	public String getBackgroundImgDirectory() {
		String garbevanDirectory = getAppContext().getFilesDir()
				+ "/.garbevan/ui/back_image";
		return garbevanDirectory;
	}

	/* getters */
	public IntentManager getIntentManager() {
		// Each manager getter from here on follows the same pattern: null when the pool is null,
		// otherwise the pool's manager of that type.
		return (mManagerPool != null) ? mManagerPool.getIntentManager() : null;
	}

	public ConnectionStatusManager getConnectionStatusManager() {
		return (mManagerPool != null) ? mManagerPool
				.getConnectionStatusManager() : null;
	}

	public StoreManager getStoreManager() {
		return (mManagerPool != null) ? mManagerPool.getStoreManager() : null;
	}

	public SplashManager getSplashManager() {
		return (mManagerPool != null) ? mManagerPool.getSplashManager() : null;
	}

	public NativeRequestManager getNativeRequestManager() {
		return (mManagerPool != null) ? mManagerPool
				.getNativeRequestManager() : null;
	}

	public Context getAppContext() {
		return mAppContext;
	}

	public DedupRequestManager getDedupRequestManager() {
		return (mManagerPool != null) ? mManagerPool.getDedupeRequestManager()
				: null;
	}

	GarbevanCoreSessionManagerListener mPNCoreSessionManagerListener;

	/**
	 * Re-sends locally stored scores. For each leaderboard it derives the untouched default from
	 * the sort order and posts any local score that differs from that default, as an absolute
	 * score.
	 */
	final void postUnsentScores() {
		// Post unsent score items if needed
		User currentUser = getCurrentUser();
		for (Leaderboard leaderboard : (List<Leaderboard>) getAllLeaderboards()) {
			// Defaults: sortBy "max" gives -1, "min" gives Integer.MAX_VALUE - 1 = 2147483646, and
			// any other value gives 0. On a "min" board, a local score of 2147483646 counts as
			// unsent-nothing and is skipped. getSortBy must not return null, or equals throws.
			long defaultScore = leaderboard.getSortBy().equals(
					"max") ? -1
					: leaderboard.getSortBy().equals("min") ? (long) Integer.MAX_VALUE - 1
							: 0l;

			// Looks up the local score by leaderboard and current user ID, so getCurrentUser must
			// return a user, either the field or the cached one.
			long scoreOnLocal = LocalLeaderboardDB.getInstance()
					.getCurrentScoreOnLeaderboard(leaderboard,
							currentUser.getUserId()).score;
			if (scoreOnLocal == defaultScore) {
				continue; // The local score is still the default value,
				// so there's no unsent score.
			}

			// Sent with isDelta false, so the stored value replaces the server score rather than
			// being added. postScoreDirectly only logs and reports failure when the user is a
			// guest or offline.
			postScoreDirectly(scoreOnLocal, leaderboard.getLeaderboardId(),
					false, new ScoreSyncLogListener(this));
		}
	}

	/**
	 * Unregistering a receiver that is not registered throws on Android. The catch turns that into
	 * a log line, so pause followed by logout does not crash. Exceptions without a message are
	 * swallowed without logging.
	 */
	private void disableConnectivityReceiver() {
		try {
			getAppContext().unregisterReceiver(mConnectivityReceiver);
		} catch (Exception e) {
			if (e.getMessage() != null)
				PNLog.e(LogFilter.GARBEVAN_CONTROLLER, e.getMessage());
		}
	}

	/**
	 * Listens for connectivity-change broadcasts. It is called only from resumeMonitoringNetwork,
	 * which is guarded by the session's active flag.
	 */
	private void enableConnectivityReceiver() {
		getAppContext().registerReceiver(mConnectivityReceiver,
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

	}

	public boolean isConnectedToNetwork() {
		// Asks the monitor for a fresh status on every call. postScoreDirectly may call it up to
		// three times in one pass.
		return mNetworkDeviceMonitor.updateStatus();
	}

	public Config getConfig() {
		return mConfig;
	}

	/**
	 * The cache fallback is not stored back into the field, so each call re-reads preferences
	 * while mCurrentUser is null.
	 */
	public User getCurrentUser() {
		if (mCurrentUser == null)
			return Preferences.getCachedUser(getAppContext());
		return mCurrentUser;
	}

	public void setCurrentUser(User user) {
		this.mCurrentUser = user;
	}

	/* APIs */
	public Game getCurrentGame() {
		return mCurrentGame;
	}

	public void setCurrentGame(Game game) {
		this.mCurrentGame = game;
	}

	public Lobby getCurrentLobby() {
		// Internet returns the lobby set on this controller. Local returns the nearby manager's
		// lobby. Any other match state returns null.
		return MatchController.getState() == MatchState.Internet ? mCurrentLobby
				: MatchController.getState() == MatchState.Local ? getNearbyManager()
						.getNearbyLobby()
						: null;
	}

	public Room getCurrentRoom() {
		// The Internet branch needs mUDPController to be set. The Local branch needs the nearby
		// manager. Any other state returns null.
		return MatchController.getState() == MatchState.Internet ? getUDPController()
				.getCurrentRoom()
				: MatchController.getState() == MatchState.Local ? getNearbyManager()
						.getNearbyRoom()
						: null;
	}

	public Session getGameSession() {
		// Calls getCurrentRoom twice. It returns null when there is no room, but may still return
		// a null mGameSession.
		return getCurrentRoom() == null ? null : getCurrentRoom().mGameSession;
	}

	public void setCurrentLobby(Lobby lobby) {
		this.mCurrentLobby = lobby;
	}

	/**
	 * Set Current Lobby from LobbyId in the object inside GameManager.
	 */
	public void setCurrentLobbyFromId(int lobbyId) {
		// Resolves the ID through GameManager's static lookup and stores whatever that returns,
		// including null.
		setCurrentLobby(GameManager.getLobbyFromId(lobbyId));
	}

	/**
	 * Stops network monitoring while no main activity is set.
	 */
	public void pauseMonitoringNetwork() {
		// Does nothing while a main activity is set. Otherwise it marks the session inactive,
		// stops the connectivity receiver, stops the internet-match channels when that feature is
		// enabled, and stops the HTTP touch.
		if (mMainActivity == null) {
			// Clearing the active flag is what lets resumeMonitoringNetwork register the receiver
			// again and verify the session later.
			GarbevanCore.getInstance().setHasActiveSession(false);
			disableConnectivityReceiver();

			// Goes through the static instance rather than this, so after logout has cleared it
			// the internet-match teardown is skipped.
			if (getInstance() != null
					&& getInstance().getConfig().isInternetMatchEnabled()) {
				stopTcpBackchannel();
				// Removes the listener registered under KeepNATTable's class name and stops it,
				// but only when one was actually registered.
				UDPConnectionServiceListener keepNatTable = UDPConnectionService
						.getInstance().unregisterListener(
								KeepNATTable.class.getName());
				if (keepNatTable != null) {
					((KeepNATTable) keepNatTable).stop();
				}
			}
			if (mHttpEventObserver != null) {
				mHttpEventObserver.stopTouch();
			}
		}
	}

	private void stopTcpBackchannel() {
		// Removes observers, then disconnects. logout repeats these two calls inline, in the same
		// order.
		TCPBackChannel.removeAllObservers();
		TCPBackChannel.disconnect();
	}

	/**
	 * Restarts network monitoring and verifies the session if it is not active.
	 */
	public void resumeMonitoringNetwork() {
		// Runs only when the session is not active, as after pauseMonitoringNetwork. While the
		// flag is true, repeated calls do not register the receiver again.
		if (!GarbevanCore.getInstance().hasActiveSession()) {
			enableConnectivityReceiver();
			GarbevanCore.getInstance().sessionVerify();
		}
	}

	GarbevanListener mGarbevanListener;

	public GarbevanListener getGarbevanListener() {
		return mGarbevanListener;
	}

	/**
	 * A null listener is replaced with a NullGarbevanListener, so callers such as logout can invoke
	 * it without a null check.
	 */
	public void setGarbevanListener(GarbevanListener mGarbevanListener) {
		this.mGarbevanListener = mGarbevanListener == null ? new NullGarbevanListener()
				: mGarbevanListener;
	}

	GarbevanListener mGameGarbevanListener;

	public GarbevanListener getGameGarbevanListener() {
		return mGameGarbevanListener;
	}

	public void setGameGarbevanListener(GarbevanListener garbevanListener) {
		// Same null substitution as setGarbevanListener. logout calls this listener's onLogOut
		// without a null check because of it.
		this.mGameGarbevanListener = garbevanListener == null ? new NullGarbevanListener()
				: garbevanListener;
	}

	public void setRoomUpdateListener(RoomUpdateListener roomUpdateListener) {
		// Where the listener goes depends on the match state at the time of the call. In any other
		// state, or without a nearby manager, the listener is dropped.
		if (MatchController.getState() == MatchState.Internet) {
			GarbevanController.this.mRoomUpdateListener = roomUpdateListener;
		} else if (MatchController.getState() == MatchState.Local) {
			if (getNearbyManager() != null) {
				getNearbyManager().setRoomUpdateListener(roomUpdateListener);
			}
		}
	}

	public RoomUpdateListener getRoomUpdateListener() {
		// Returns null outside the Internet and Local states, or when the nearby manager is
		// missing. Every rematch forwarder checks for this null.
		RoomUpdateListener listener = null;

		if (MatchController.getState() == MatchState.Internet) {
			listener = mRoomUpdateListener;
		} else if (MatchController.getState() == MatchState.Local) {
			if (getNearbyManager() != null) {
				listener = getNearbyManager().getRoomUpdateListener();
			}
		}
		return listener;
	}

	public GameSessionListener getGameSessionListener() {
		return mGameSessionListener;
	}

	public void setGameSessionListener(GameSessionListener mGameSesionListener) {
		this.mGameSessionListener = mGameSesionListener;
	}

	/**
	 * Server-side teardown happens only with an active session. The local steps always run: notify
	 * the game listener, delete stored user data, reset flags, invalidate and finalize the
	 * session, stop the receiver and clear the singleton.
	 */
	public void logout() {
		if (GarbevanCore.getInstance().hasActiveSession()) {
			TCPBackChannel.removeAllObservers();
			TCPBackChannel.disconnect();
			if (mHttpEventObserver != null)
				mHttpEventObserver.finishTouch();
			// The session ID is read here, before invalidateSession runs further down, so the
			// delete request targets the session being closed.
			getSessionManager().delete(GarbevanController.getSessionID(),
					new SessionDeleteListener(this));
		}
		// Called even when there was no active session. The listener cannot be null once start()
		// has run, because the setter substitutes a null listener.
		getGameGarbevanListener().onLogOut();
		Preferences.deleteCurrentUserData(getAppContext());
		hasShownLoginNotif = false;

		GarbevanCore.getInstance().setIsLoggedIn(false);

		GarbevanCore.getInstance().invalidateSession();
		GarbevanCore.getInstance().finalizeLoginSystem();
		disableConnectivityReceiver();

		// After this, getInstance() returns null and the next start() builds a new controller. The
		// static main activity is left untouched.
		GarbevanController.instance = null;
	}

	public void setLatestAchievementPointToUser() {
		// Computes points from getCurrentUser, which has the cache fallback, but writes them onto
		// the mCurrentUser field, which must therefore be non-null.
		mCurrentUser.setAchievementPoint(AchievementManager
				.getPointOfUnlockedAchevements(getCurrentUser()));
	}

	/* Managers */
	public DeviceManager getDeviceManager() {
		return (mManagerPool != null) ? mManagerPool.getDeviceManager() : null;
	}

	public SocialServiceConnector getSocialServiceConnector() {
		return (mManagerPool != null) ? mManagerPool
				.getSocialServiceConnector() : null;
	}

	public SocialServiceManager getSocialServiceManager() {
		return (mManagerPool != null) ? mManagerPool.getSocialServiceManager()
				: null;
	}

	public UserManager getUserManager() {
		return (mManagerPool != null) ? mManagerPool.getUserManager() : null;
	}

	public LeaderboardManager getLeaderboardManager() {
		return (mManagerPool != null) ? mManagerPool.getLeaderboardManager()
				: null;
	}

	public ItemManager getItemManager() {
		return (mManagerPool != null) ? mManagerPool.getItemManager() : null;
	}

	public AgreementManager getAgreementManager() {
		return (mManagerPool != null) ? mManagerPool.getAgreementManager()
				: null;
	}

	public MasterManager getMasterManager() {
		return (mManagerPool != null) ? mManagerPool.getMasterManager() : null;
	}

	public AchievementManager getAchievementManager() {
		return (mManagerPool != null) ? mManagerPool.getAchievementManager()
				: null;
	}

	public WebUiResourceUpdateManager getWebUiResourceUpdateManager() {
		return (mManagerPool != null) ? mManagerPool
				.getWebUiResourceUpdateManager() : null;
	}

	public SessionManager getSessionManager() {
		return (mManagerPool != null) ? mManagerPool.getSessionManager() : null;
	}

	/**
	 * Asks the existing pool to create the social service manager and then the user manager.
	 */
	public void testMankeManagers(InternalSettings config,
			HTTPService service) {
		mManagerPool.createSocialServiceManager();
		mManagerPool.createUserManager();
	}

	public NotificationManager getNotificationManager() {
		return (mManagerPool != null) ? mManagerPool.getNotificationManager()
				: null;
	}

	public FacebookManager getFacebookManager() {
		return (mManagerPool != null) ? mManagerPool.getFacebookManager()
				: null;
	}

	public TwitterManager getTwitterManager() {
		return (mManagerPool != null) ? mManagerPool.getTwitterManager() : null;
	}

	public GameManager getGameManager() {
		return (mManagerPool != null) ? mManagerPool.getGameManager() : null;
	}

	public void getGame(String gameId, GameManagerListener listener) {
		getGameManager().gameShow(gameId, listener);
	}

	public NearbyManager getNearbyManager() {
		return (mManagerPool != null) ? mManagerPool.getNearbyManager() : null;
	}
	
	public NearbyMatchFindRoomManager getNearbyMatchFindRoomManager() {
		return (mManagerPool != null) ? mManagerPool.getNearbyMatchFindRoomManager() : null;
	}
	
	public RoomManager getRoomManager() {
		return (mManagerPool != null) ? mManagerPool.getRoomManager() : null;
	}
	
	public ForceUpdateManager getForceUpdateManager() {
		return (mManagerPool != null) ? mManagerPool.getForceUpdateManager() : null;
	}
	
	public ReportManager getReportManager() {
		return (mManagerPool != null) ? mManagerPool.getReportManager() : null;
	}
	
	public MatchManager getMatchManager() {
		return (mManagerPool != null) ? mManagerPool.getMatchManager() : null;
	}

	/*---------------------------------------------------------------------
	 * Achievements
	 *---------------------------------------------------------------------*/
	public List getAllAchievements() {
		// Returns a new list of new Achievement objects built from MasterManager's entries. Adding
		// or removing entries in the result does not change the master list.
		List achievements = new ArrayList();
		for (Achievement achievement : (List<Achievement>) MasterManager.getInstance().getAchievements()) {
			achievements.add(new Achievement(achievement));
		}
		return achievements;
	}

	public void getUnlockedAchievements(String gameId,
			AchievementListener listener, int requestCode) {
		// The game ID and request code are handed to the adapter so the caller's listener can tell
		// responses apart.
		getAchievementManager().unlocks(getCurrentUser(),
				getHttpService(), gameId,
				new AchievementUnlockAdapter(this, listener, gameId, requestCode));
	}
	
	public void unlockAchievements(List achievements) {
		// Works only on the subset returned by getLockedAchievements. The points are updated and
		// saved locally before the server unlock is sent, and the server result goes to a listener
		// that ignores it. Example: a user with 120 points whose notification returns 30 is saved
		// with 150.
		List unlockedAchievements = AchievementManager.getLockedAchievements(achievements);
		if (unlockedAchievements.size() > 0) {
			int addPoint = AchievementManager.showUnlockNotification(this, unlockedAchievements); 
			mCurrentUser.setAchievementPoint(addPoint + mCurrentUser.getAchievementPoint());
			Preferences.saveCurrentUserData(getAppContext(), mCurrentUser);
			getAchievementManager().unlock(getCurrentUser(),
				getHttpService(), unlockedAchievements, new NullAchievementManagerListener());
		}
	}

	public List getUnlockedAchievements() {
		return AchievementManager.getUnlockedAchievements(getCurrentUser());
	}

	public HTTPService getHttpService() {
		return mHttpService;
	}

	/*---------------------------------------------------------------------
	 * Leaderboards
	 *---------------------------------------------------------------------*/
	public void getScores(int leaderboardId, String period, String among,
			int offset, int limit, String user,
			LeaderboardHighScoreListener listener) {
		// The adapter converts manager results for the caller's high-score listener.
		getLeaderboardManager().scores(leaderboardId, period, among, offset,
				limit, user, new LeaderboardHighScoreAdapter(this, listener));
	}

	public void getUserBlockees(int skip, int limit,
			NullUserManagerListener listener) {
		getUserManager().blockees(skip, limit, listener);
	}

	public void getUserFollowers(String userId, int offset, int limit,
			NullUserManagerListener listener) {
		getUserManager().followers(userId, offset, limit, listener);
	}

	public void getUserFollowing(String userId, int offset, int limit,
			NullUserManagerListener listener) {
		getUserManager().following(userId, offset, limit, listener);
	}

	public void getUser(String userId, String queryParamsInUrl,
			NullUserManagerListener listener) {
		getUserManager().show(userId, queryParamsInUrl, listener);
	}

	public void userSearch(String query, String country, String age,
			String gender, int offset, int limit, String among,
			NullUserManagerListener listener) {
		getUserManager()
				.search(query, country, gender, offset, limit, among, listener);
	}

	public long postScore(long score, int leaderboardId, boolean isDelta,
			Garbevan.PostScoreListener listener) {
		// Returns the manager's long result directly. The caller's listener is wrapped in a
		// PostScoreAdapter.
		return getLeaderboardManager().postScore(score, leaderboardId,
				isDelta,
				new PostScoreAdapter(this, listener));
	}

	public void postScoreDirectly(long score, int leaderboardId,
			final boolean isDelta, final Garbevan.PostScoreListener listener) {
		User currentUser = getCurrentUser();
		// Posts only for a non-guest user while connected. Otherwise it logs and reports one
		// failure. A guest gets guestUserError even when also offline. With a null listener the
		// failure is only logged.
		if (!currentUser.isGuest() && isConnectedToNetwork()) {
			getLeaderboardManager().post(score, leaderboardId, isDelta,
					new PostScoreLoggingAdapter(this, listener));
		} else {
			PNLog.w(LogFilter.DASHBOARD,
					"postScoreDirectly has been failed... guest?"
							+ currentUser.isGuest() + ". connecting?"
							+ isConnectedToNetwork());

			if (listener != null) {
				if (currentUser.isGuest()) {
					listener.onFailure(GarbevanError.guestUserError);
				} else if (!isConnectedToNetwork()) {
					listener.onFailure(GarbevanError.offlineError);
				}
			}
		}
	}

	public void fetchRankOnLeaderboard(int leaderboardId,
			Garbevan.FetchRankOnLeaderboardListener listener) {
		// The default rank period is "forever".
		fetchRankOnLeaderboard(leaderboardId, "forever", listener);
	}

	public void fetchRankOnLeaderboard(final int leaderboardId,
			String specifier,
			final Garbevan.FetchRankOnLeaderboardListener listener) {
		// Ranks are requested by username, read from the mCurrentUser field, not by user ID.
		String username = mCurrentUser.getUsername();
		getLeaderboardManager().ranks(String.valueOf(leaderboardId), username,
				specifier, null,
				new LeaderboardRankAdapter(GarbevanController.this, listener));
	}

	public void fetchLatestLeaderboardsScore(List leaderboards,
			final Garbevan.FetchLatestLeaderboardsScoreListener listener) {
		// Joins the given leaderboards' IDs with "," so one request covers them all.
		String ids = LeaderboardManager.getLeaderboardIdsString(",",
				leaderboards);
		getLeaderboardManager().latests(ids,
				new LatestLeaderboardsAdapter(this, listener));
	}

	public void fetchAllLeaderboardsRank(
			final Garbevan.FetchRankOnAllLeaderboardListener listener) {
		// Covers every leaderboard in one comma-joined request, ranking the current user's
		// username over "forever".
		String ids = LeaderboardManager.getAllLeaderboardIdsString(",");
		getLeaderboardManager().ranks(ids, mCurrentUser.getUsername(),
				"forever", null,
				new AllLeaderboardsRankAdapter(GarbevanController.this, listener));
	}

	public Leaderboard getLeaderboard(int leaderboardId) {
		return getMasterManager().findLeaderboardById(leaderboardId);
	}

	public List getAllLeaderboards() {
		return getMasterManager().getLeaderboards();
	}

	public List getAllCategories() {
		return getMasterManager().getCategories();
	}

	public List getAllItems() {
		return getMasterManager().getItems();
	}

	public Item getItem(String sku) {
		return getMasterManager().findItemById(sku);
	}

	public List getAllMerchandises() {
		return getMasterManager().getMerchandises();
	}

	public void fetchScoresOnLeaderboard(int leaderboardId, String specifier,
			int skip, int limit, final Garbevan.FetchScoresOnLeaderboardListener listener) {
		// Passes null for both the among filter and the user, unlike getScores, which forwards the
		// caller's values.
		getLeaderboardManager().scores(leaderboardId, specifier, null, skip,
				limit, null,
				new LeaderboardScoresAdapter(GarbevanController.this, listener));
	}

	public void followUserByName(String username, final Garbevan.FollowUserListener listener) {
		getUserManager().follow(username, new FollowUserAdapter(this, listener));
	}

	public void updateUser(List params, UserManagerListener listener) {
		// The same listener is given to the forwarder twice.
		getUserManager().update(
				params,
				new UserUpdateForwarder(this, listener,
						listener));
	}

	public void updateUserName(String username, UserManagerListener listener) {
		List params = new ArrayList();
		// Sends a single parameter: updateUserName("player1") sends username=player1 through
		// updateUser.
		params.add(new BasicNameValuePair("username", username));
		updateUser(params, listener);
	}

	public boolean isGuest() {
		// With no user loaded, the controller reports guest.
		return (this.mCurrentUser != null) ? this.mCurrentUser.isGuest() : true;
	}

	public void sayInTwitter(String message, final Garbevan.PostTweetListener listener) {
		getTwitterManager().say(message,
				new PostTweetAdapter(GarbevanController.this, listener));
	}

	public void loginWithTwitter(String account, String password,
			TwitterManagerListener listener) {

		getTwitterManager().login(account, password, listener);

	}

	public void importGraphOfTwitter(TwitterManagerListener listener) {
		getTwitterManager().importGraph(listener);
	}

	public void linkFacebook(FacebookManagerListener listener) {
		getFacebookManager().link(listener);
	}

	public void postToFacebookWall(String message,
			Garbevan.PostToFacebookWallListener listener) {
		// Uses the stored Facebook key as the access token and "me" as the target.
		final String key = getInternalSettings().getFacebookKey();
		final String userId = "me";
		postToFacebookWall(userId, key, message, listener);
	}

	public InternalSettings getInternalSettings() {
		return mInternalSettings;
	}

	public void postToFacebookWall(String userIdOrMe, String accessToken,
			String message, final Garbevan.PostToFacebookWallListener listener) {
		// The manager takes the message before the access token, the reverse of this method's
		// parameter order.
		getFacebookManager().postToWall(userIdOrMe, message, accessToken,
				new FacebookWallUploadListener(this, listener));
	}

	public void sendRequestToFacebook(String graphPath, String accessToken,
			final Garbevan.RequestToFacebookListener listener) {
		getFacebookManager().requestWithOptions(graphPath, accessToken,
				new FacebookRequestJsonListener(this, listener));
	}

	public void unlinkFacebook(FacebookManagerListener listener) {
		getFacebookManager().unlink(listener);
	}

	public void linkWithTwitter(String account, String password,
			TwitterManagerListener listener) {
		getTwitterManager().link(account, password, listener);
	}

	public void verifyTwitter(TwitterManagerListener listener) {
		getTwitterManager().verify(getSocialServiceManager(), listener);
	}

	public void unlinkWithTwitter(TwitterManagerListener listener) {
		getTwitterManager().unlink(listener);
	}


	/**
	 * Display an alert dialog
	 * 
	 * @param title
	 * @param message
	 */
	public void showAlertDialog(String title, String message) {
		// Shows nothing when there is no main activity, because garbevanAlertOK then returns null.
		GarbevanAlertDialog pad = garbevanAlertOK(title, message);
		if (pad != null) {
			pad.show();
		}
	}

	/**
	 * Construct a GarbevanAlertDialog (one button) NOTE: You need to call show()
	 * method on the GarbevanAlertDialog for it to show up on the UI.
	 * 
	 * @param title
	 * @param message
	 * @return the dialog, or null if there is no main activity
	 */
	public GarbevanAlertDialog garbevanAlertOK(String title, String message) {
		// Dialogs are attached to the static main activity, not to the dashboard activity.
		if (getMainActivity() != null) {
			return new GarbevanAlertDialog(getMainActivity(),
					title, message, GarbevanAlertDialog.ALERT_TYPE_OK);
		} else {
			return null;
		}
	}

	/**
	 * Construct a GarbevanAlertDialog (two button) NOTE: You need to call show()
	 * method on the GarbevanAlertDialog for it to show up on the UI.
	 * 
	 * @param buttonText
	 * @param title
	 * @param message
	 * @return the dialog, or null if there is no main activity
	 */
	public GarbevanAlertDialog garbevanAlertOKCancel(String buttonText, String title,
			String message) {
		if (getMainActivity() != null) {
			return new GarbevanAlertDialog(getMainActivity(),
					buttonText, title, message, GarbevanAlertDialog.ALERT_TYPE_OK_AND_CANCEL);
		} else {
			return null;
		}
	}

	public void internetMatchRoomMembers(String roomId,
			final RoomManagerListener listener) {
		getRoomManager().memberships(roomId, listener);
	}

	public void internetMatchCreateRoom(String roomName, int lobbyId,
			int maxMembers, String gradeRange, boolean isPublic,
			final RoomManagerListener listener) {
		// The manager takes isPublic first and lobbyId last, a different order from this method's
		// parameters.
		getRoomManager().create(isPublic, maxMembers, roomName, gradeRange,
				lobbyId, new RoomCreateAdapter(this, listener, listener));
	}

	public void internetMatchFindRoom(String except, int offset,
			int limit, int lobbyId,
			final RoomManagerListener listener) {
		// The current user's grade ID is added to the search, so mCurrentUser must be set.
		getRoomManager().find(
				except,
				offset,
				limit,
				mCurrentUser.getGradeId(),
				lobbyId,
				listener);
	}

	public void internetMatchLeaveRoom(final RoomManagerListener listener) {
		// Needs a non-null current room, which requires the Internet or Local state and a room in
		// that mode.
		getRoomManager().leave(getCurrentRoom().getRoomId(), listener);
	}

	public void internetMatchJoinRoom(final RoomManagerListener listener) {
		getRoomManager().join(getCurrentRoom().getRoomId(), listener);
	}

	public void startInternetMatchPairing(PairingListener listener) {
		mUDPController.startPairing(listener);
	}

	public void deleteInternetMatchAllPairing() {
		// Deletes pairings for the current session ID, which is null when GarbevanCore has no
		// instance.
		mUDPController.deletePairing(GarbevanController.getSessionID());
	}

	public void stopInternetMatchPing(Peer targetPeer) {
		// Clears the UDP controller's stored ping time for this peer.
		mUDPController.clearPreviousTime(targetPeer);
	}

	public void setHasShownLoginNotif(boolean shown) {
		hasShownLoginNotif = shown;
	}

	public boolean hasShownLoginNotif() {
		return hasShownLoginNotif;
	}

	public void sendReport(String message) {
		// Formats as "User<name:session> message". Username player1, session abc and message hello
		// give "User<player1:abc> hello". A null session shows as "null".
		String formattedString = String.format("User<%s:%s> %s",
				getCurrentUser().getUsername(),
				GarbevanController.getSessionID(), message);
		getReportManager().sendReport(formattedString, "info",
				new NullReportManagerListener());
	}

	public boolean trackFunnel(String funnel) {
		// Passes null as the second argument and returns the manager's boolean result.
		return getReportManager().trackFunnel(funnel, null);
	}

	@Override
	public void onDecidedRematchResult(List members) {
	}

	@Override
	public void onLeaveUser(User user) {
	}

	@Override
	public void onRematchStart() {
		// Starts a match in the current room, so a current room must exist when the rematch
		// begins.
		getMatchManager().start(
				getCurrentRoom().getRoomId(),
				new NullMatchManagerListener(true));
	}

	@Override
	public void onShowRematchDialog() {
		// Forwarded only when a room listener exists for the current match state.
		if (getRoomUpdateListener() != null) {
			getRoomUpdateListener().onShowRematchDialog();
		}
	}

	@Override
	public void onUnlock() {
		// Unlocks the current room. The result goes to a NullRoomManagerListener.
		getRoomManager().unlock(
				getCurrentRoom().getRoomId(),
				new NullRoomManagerListener(true));
	}

	@Override
	public void onUpdateJoinedUsers(List members) {
		if (getRoomUpdateListener() != null) {
			// Only signals that the members changed. The members list is not passed on.
			getRoomUpdateListener().onUpdateRoomMembers();
		}
	}

	public void rematchOk() {
		if (getRoomUpdateListener() != null) {
			getRoomUpdateListener().onRematchOk();
		}
	}

	public void rematchCancel() {
		if (getRoomUpdateListener() != null) {
			getRoomUpdateListener().onRematchCancel();
		}
	}

	public void waitForRematch() {
		// Reaches the room through the static instance rather than this, and passes 20 to the
		// session's waitForRematch.
		getInstance().getCurrentRoom().mGameSession
				.waitForRematch(20);
	}

	public boolean isShowRematchDialog() {
		// True when the rematch table holds exactly the maximum member count minus one. With a
		// four-member room, it is true once the table size is 3.
		return (getCurrentRoom().getMaxMemberNum() - 1 == getCurrentRoom()
				.mGameSession.getRematchTableSize());
	}

	public ManagerPool getManagerPool() {
		return mManagerPool;
	}

	public void getAgreement(AgreementManagerListener listener) {
		getAgreementManager().show(listener);
	}

	public void purchaseProductWithProductIdentifier(String productId,
			final Garbevan.PurchaseProductListener listener) {
		// Passes the static main activity to the store, which may be null if none has been set.
		getStoreManager().purchaseWithProductIdentifier(getMainActivity(),
				productId, listener);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ///// Switch User Management /////
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Switch User by PNCore system
	 */
	public void switchUserByGarbevan(String account, String password,
			SessionManagerListener listener) {
		// A request is sent only when ValidationUtil finds no invalid parameter. When it does find
		// one, nothing is sent and the listener gets the failure.
		if (!ValidationUtil.hasInvalidParams(listener,
				account, password)) {
			getSessionManager().createByPassword(account, password, mConfig,
					new SessionCreatedListener(this, listener));
		}
	}

	/**
	 * Switch User by Social
	 */
	public void switchUserBySocial(SocialServiceType socialService,
			String key, String secret, SessionManagerListener listener) {
		// Unlike switchUserByGarbevan, no parameter validation runs before the request is sent.
		getSessionManager().createBySocial(socialService, key, secret, mConfig,
				new SessionCreatedListener(this, listener));
	}

	public long acquireItem(int itemId, long quantity, final Garbevan.AcquireItemListener listener) {
		// Acquire and consume share one manager call. The sign of the quantity decides which one
		// happens.
		return getItemManager().acquireOrConsumeItem(itemId, quantity,
				listener);
	}

	public void acquireItemDirectly(int itemId, long quantity, final Garbevan.AcquireItemListener listener) {
		// Builds the batch API's ID and quantity lists through IntegerArrayList and LongArrayList
		// from the single ID and quantity.
		List<Integer> itemIds = new IntegerArrayList(this, itemId);
		List<Long> quantities = new LongArrayList(this, quantity);
		getItemManager().acquireItems(itemIds, quantities,
				new AcquireItemsListener(this, listener));
	}

	public long consumeItem(int itemId, long quantity, final Garbevan.ConsumeItemListener listener) {
		// Negates the quantity: consumeItem(5, 3) sends -3. Long.MIN_VALUE negates to itself, so
		// that input is not turned into a positive amount.
		return getItemManager().acquireOrConsumeItem(itemId, -quantity,
				listener);
	}

	public void consumeItemDirectly(int itemId, long quantity, final Garbevan.ConsumeItemListener listener) {
		// The consume path builds its lists with the Alt list types rather than the ones
		// acquireItemDirectly uses.
		List<Integer> itemIds = new IntegerArrayListAlt(this, itemId);
		List<Long> quantities = new LongArrayListAlt(this, quantity);
		getItemManager().consumeItems(itemIds, quantities,
				new ConsumeItemsAdapter(this, listener));
	}

	public long quantityOfItem(int itemId) {
		// The manager looks items up by the ID as a decimal string: item 7 becomes "7".
		return getItemManager().quantityForItemId(String.valueOf(itemId));
	}

	public void getQuantityOfItemDirectly(final int itemId,
			final Garbevan.GetQuantityOfItemListener listener) {
		// Fetches all ownerships. The adapter is given itemId so it can report that one item's
		// quantity.
		getItemManager().itemOwnerships(new ItemQuantityAdapter(this, listener, itemId));
	}

	public void saveCurrentUserIcon() {
		// Asks for the current user's image URL. The result is handled by UserIconUrlListener.
		getUserManager().getImageURLForUser(this.mCurrentUser,
				new UserIconUrlListener(this));
	}

	public void clearUserIconUrl(String key) {
		// Deletes the cached icon file when a path is known, ignoring whether the delete
		// succeeded. The stored URL is cleared either way.
		final String imagePath = getWebUiResourceUpdateManager()
				.getCachedIconPath(key);
		if (imagePath != null) {
			File f = new File(imagePath);
			f.delete();
		}
		Preferences.clearIconUrl(getAppContext(), key);
	}

	/**
	 * Save the image url for given user
	 * 
	 * @param key
	 * @param url
	 */
	public void saveUserIconUrl(String key, String url) {
		// A null URL is treated as removing the icon, so the cached file and stored URL are
		// cleared.
		if (url == null) {
			clearUserIconUrl(key);
			return;
		}
		String currentUri = Preferences.getIconUrl(mAppContext, key);

		WebUiResourceUpdateManager imageManager = getWebUiResourceUpdateManager();

		// The icon path is the cache directory, a separator, then the key: directory D and key
		// "42" give D/42. String.valueOf turns a null directory into the text "null".
		String iconFilePath = new StringBuilder(
				String.valueOf(imageManager.getCachedIconDirectory()))
				.append(File.separator).append(key).toString();

		// When the URL matches the stored one, the cached icon URL is reused with no download. It
		// is applied to mCurrentUser whichever user the key belongs to.
		if (url.equals(currentUri)) {
			mCurrentUser
					.setIconUrl(getWebUiResourceUpdateManager().getCachedIconUrl(key));
		} else {
			// A different URL starts a background download into iconFilePath. The manager and key
			// are passed so the task can update the cache.
			new IconDownloadTask(this, url, iconFilePath, imageManager, key)
					.execute();
		}
	}

	public HttpEventObserver getHttpEventObserver() {
		return mHttpEventObserver;
	}

	public void setHttpEventObserver(HttpEventObserver httpEventObserver) {
		this.mHttpEventObserver = httpEventObserver;
	}

	public boolean isUnRegisterUser() {
		// Compares the current user's ID, via getCurrentUser and its cache fallback, with the
		// unregistered-user constant.
		return getCurrentUser().getUserId() == InternalSettings.UNREGISTERED_USER_ID;
	}

	private boolean mIsShowingUpdateDialog;

	/**
	 * Whether the updating dialog is shown.
	 */
	public boolean isShowingUpdateDialog() {
		return mIsShowingUpdateDialog;
	}

	/**
	 * Set true to showing updating dialog
	 */
	public void setShowUpdatingDialog(boolean s) {
		mIsShowingUpdateDialog = s;
	}

	/**
	 * Created in the constructor as a NetworkChangeReceiver for this controller. It is registered
	 * only while monitoring is resumed.
	 */
	private BroadcastReceiver mConnectivityReceiver;
}
