/*
 * Reacts to session and TCP back-channel events for the shared GarbevanController singleton.
 * onSessionCreated runs the startup sequence for a new session. It saves the user and game to the
 * controller and to Preferences, activates the session in GarbevanCore, and replaces the HTTP
 * event observer. When internet matching is enabled, it also rebuilds the TCP back channel, the
 * NAT check and the UDP listeners, and it notifies the game listener last. The instance passes
 * itself to the TCP event parser, the HTTP error listener, the update-check retry listener and the
 * image-URL request. Those components then call back into its match, room, disconnect and
 * onComplete methods.
 */
package com.garbevan;

import android.content.Context;

import com.garbevan.api.manager.MatchManager;
import com.garbevan.api.manager.NullMatchManagerListener;
import com.garbevan.api.manager.NullRoomManagerListener;
import com.garbevan.api.manager.NullSessionManagerListener;
import com.garbevan.api.manager.UserManager;
import com.garbevan.api.networklmpl.http.BackgroundImgDownloader;
import com.garbevan.api.networklmpl.http.HttpEventObserver;
import com.garbevan.api.networklmpl.tcp.TCPBackChannel;
import com.garbevan.api.networklmpl.tcp.TCPEventObserver;
import com.garbevan.api.networklmpl.tcp.event.TCPEventListener;
import com.garbevan.api.networklmpl.tcp.event.TCPEventParser;
import com.garbevan.api.networklmpl.udp.KeepNATTable;
import com.garbevan.api.networklmpl.udp.NATChecker;
import com.garbevan.api.networklmpl.udp.UDPConnectionService;
import com.garbevan.api.networklmpl.udp.UDPController;
import com.garbevan.api.util.Preferences;
import com.garbevan.api.util.TimeUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

public class GarbevanCoreSessionManagerListener extends NullSessionManagerListener implements UserManager.getImageURLUserListener,TCPEventListener {
	private static final long UPDATE_CHECK_DELAY = 60000L;

	public GarbevanCoreSessionManagerListener() {
		super(true);
	}
	
	/**
	 * The order of steps matters here. The guest-key check reads the previous current user before
	 * setCurrentUser replaces it. The manifest override edits the game that was just set on the
	 * controller. The game listener is told last, once storage, networking and managers are ready.
	 */
	@Override public void onSessionCreated(String session, User user, Game game,List rawData) {
		
		BackgroundImgDownloader.getBackgroundImg(game.getBackgroundImageUrl());
		
		GarbevanController controller = GarbevanController.getInstance();
		final Context appContext = controller.getAppContext();
		if(controller.getConfig().isIMEILoginDisabled()) {
			// Only applies while the controller still holds the unregistered guest. The key stored
			// under the guest id is handed to Preferences.saveUserKey together with the new user's
			// string id.
			if (controller.getCurrentUser().getUserId()==InternalSettings.UNREGISTERED_USER_ID) {
				// Reset userKey!! Guest User Only
				String oldUserKey = Preferences.getUserKey(appContext,String.valueOf(InternalSettings.UNREGISTERED_USER_ID));
				String newUserKey = user.getStringUserId();
				Preferences.saveUserKey(appContext,oldUserKey,newUserKey);
			}
		}
		// A key is saved only when the server returned one; otherwise the stored keys are left
		// unchanged.
		if(user.getUserkey()!=null) {
			Preferences.saveUserKey(appContext,user.getUserkey(),user.getStringUserId());
		}
		Preferences.transferFunnelStatesFromGuestUser(controller.getAppContext(),user);
		
		controller.setCurrentUser(user);
		controller.setCurrentGame(game);

		// A configured custom manifest URL replaces the game's own manifest URL. The web-resource
		// update check further down reads the replaced value.
		String customManifestUrl = controller.getConfig().getCustomManifestURL();
		if(customManifestUrl !=null) {
			controller.getCurrentGame().setManifestURL(customManifestUrl);
		}
		
		GarbevanCore.getInstance().activateSession(session);
		
		// save the current user data
		Preferences.saveCurrentUserData(appContext, user);
		Preferences.saveGameInfomation(appContext, game);
		
		// splash module
		if(rawData!=null) {
			// The splash cache is refreshed only when raw data came with the session. The alive
			// check below still runs on the existing cache when no data came.
			Preferences.updateSplashesCache(appContext, rawData, controller.getSplashManager());
		}
		if(controller.getSplashManager().isAliveSplash()){
			controller.getSplashManager().showSplashAtRandom(appContext,GarbevanController.getMainActivity());
		}
		
		// disable update state flag
		Preferences.disableUpdateStateFlag(appContext);
		
		// Winds down the observer from a previous session before a new one bound to this session
		// takes its place on the controller.
		if (controller.getHttpEventObserver() != null) {
			controller.getHttpEventObserver().finishTouch();
		}
		controller.setHttpEventObserver(new HttpEventObserver(controller.getHttpService(), session));
		controller.getHttpEventObserver().start();
		controller.getHttpEventObserver().registerListener("inner", new HttpEventErrorListener(this));
		
		
		// Matching
		if (controller.getConfig().isInternetMatchEnabled()) {
			// Removing the observers and disconnecting first means the channel reopens with only
			// this session's observer registered.
			TCPBackChannel.removeAllObservers();
			TCPBackChannel.disconnect();
	
			TCPEventObserver tcpEventObserver = new TCPEventObserver(session);
			tcpEventObserver.registerListener(TCPEventParser.class.getName(), new TCPEventParser(this));
			TCPBackChannel.registerObserver(TCPEventObserver.class.getName(), tcpEventObserver);
			TCPBackChannel.open(InternalSettings.mPrimaryHost, InternalSettings.TCP_BACKCHANNEL_PORT);
			
			// Add session to Socket channel.
			TCPBackChannel.getInstance().sendMessage("observe " + GarbevanController.getSessionID());
			
			// NAT Check
			controller.setInstanceOfNATChecker(new NATChecker());
			// The same checker instance is registered with the UDP service below, so it receives
			// the UDP traffic for the check it started here.
			controller.getInstanceOfNatChecker().startNatCheck(session);
	
			//start UDP Connection Controller
			controller.setUDPController(new UDPController(controller.getConfig()));
			
			// Start UDP Thread
			UDPConnectionService conServ = UDPConnectionService.getInstance();
			conServ.registerListener(KeepNATTable.class.getName(),new KeepNATTable());
			conServ.registerListener(NATChecker.class.getName(),controller.getInstanceOfNatChecker());
			// Listeners are keyed by a class string. This key comes from toString(), so it carries
			// the "class " prefix that getName() keys lack.
			conServ.registerListener(UDPController.class.toString(),controller.getUDPController());
		}
		
		// web resource
		controller.getWebUiResourceUpdateManager().checkIfUpdateAvaiableWithManifestUrl(controller.getCurrentGame().getManifestUrl(),
				new UpdateCheckRetryListener(this));

		// show login notification
		if (controller.getCurrentUser().isGuest() == false && !controller.hasShownLoginNotif()) {
			// このフラグは同一セッション(アプリ起動)内でのみ有効とする (ユーザデータにも使わない==ログイン成功のみの意味)
			if(controller.getConfig().shouldShowLoginNotification()){
				// The flag is set before the asynchronous image request, so later sessions in the
				// same run skip it. The reply arrives in onComplete, which shows the notification.
				controller.setHasShownLoginNotif(true);
				controller.getUserManager().getImageURLForUser(user, this);
			}
		}
		
		// A store manager is created for every session. The nearby-match manager is created only
		// when that feature is enabled and none exists yet.
		controller.getManagerPool().createStoreManager(appContext);
		if (controller.getConfig().isNearbyMatchEnabled()
				&& controller.getManagerPool().getNearbyMatchFindRoomManager() == null) {
			controller.getManagerPool().createNearbyMatchFindRoomManager(appContext);
		}
		
		//Funnel
		controller.getReportManager().synchronizeFunnelSteps();

		// The splash manager receives the current UTC time in milliseconds taken at the moment the
		// session setup ends.
		long time = TimeUtil.getUTC().getTime();
		controller.getSplashManager().setSubmarineSplashesAtTime(time);
		
		GarbevanController.getInstance().getGameGarbevanListener().onSessionCreated(GarbevanController.getInstance().getCurrentUser());
	}
    @Override public void onLeaveUser(Peer peer) {
        PNLog.i(LogFilter.TCP, "TCP Event callback. onLeaveUser");
    }
    @Override public void onJoinedUser(Peer peer) {
        PNLog.i(LogFilter.TCP, "TCP Event callback. onJoinedUser. peer:" + peer.getUser().getUsername());
    	// Adds the joining peer's membership to the controller's current room; there is no
    	// matching removal in onLeaveUser.
    	GarbevanController.getInstance().getCurrentRoom().addMembershipFromPeer(peer);
    }
	@Override public void onUpdateJoinedUsers() {
        PNLog.i(LogFilter.TCP, "TCP Event callback. onUpdateJoinedUsers");
		GarbevanController controller = GarbevanController.getInstance();
		// The room listener is optional here, so member updates are dropped when none is set.
		if (controller.getRoomUpdateListener() != null) {
			controller.getRoomUpdateListener().onUpdateRoomMembers();
		}
	}
    @Override public void onMatchStartSuccess(String value) {
    	PNLog.i(LogFilter.TCP,"onMatchStartSuccess. value is " + value);
		GarbevanController controller = GarbevanController.getInstance();
		// A match starts only when a value arrives. Its result goes to a NullMatchManagerListener,
		// so nothing reacts to the outcome.
		if (value != null) {
			//start match
			controller.getMatchManager().start(value, new NullMatchManagerListener(true));
		}
    }
    @Override public void onMatchStartFailed(String error) {
    	PNLog.i(LogFilter.TCP,"onMatchStartFailed."+" error is " + error);
		// Only the "timeout" error is handled: the room listener is told and the current room is
		// deleted. Any other error is just logged.
		if(error!=null && error.equals("timeout")){
			GarbevanController controller = GarbevanController.getInstance();
			controller.getRoomUpdateListener().onMatchStartTimeout();
			controller.getRoomManager().delete(controller.getCurrentRoom().getRoomId(), 
					new NullRoomManagerListener(true));
		}
		
    }
    /**
     * Shared static listeners of two subclasses, created once when this class loads.
     */
    public static GarbevanCoreSessionManagerListener createSessionListener = new SessionCreatedSyncListener();
    public static GarbevanCoreSessionManagerListener verifySessionListener = new SessionCreatedForcedSyncListener();
	@Override
	public void onDisconnect(String data) {
		PNLog.w(LogFilter.TCP, "onDisconnect has been called. " + data);
		GarbevanCore.getInstance().deactivateSession();
		GarbevanCore.getInstance().sessionVerify();
		if(GarbevanController.getInstance()!=null) {
			GarbevanController.getInstance().getConnectionStatusManager().callTCPStatusListeners(false);
		}
	}
	@Override
	public void onError(String data) {
		PNLog.e(LogFilter.TCP, "onError has been called. " + data);		
	}
	@Override
	public void onSessionDelete(String sessionId) {// Only delete the the case of the current session ID. 
		PNLog.i(LogFilter.TCP, "onSessionDelete has been called. ID:" + sessionId);
		// Deletes for other session ids are ignored. For the current one, the session is destroyed
		// and login restarts on the main activity's looper.
		if(sessionId.equals(GarbevanCore.getInstance().getSessionID())) {
			// this is the current session
			GarbevanCore.getInstance().destroySession();
			GarbevanCore.getInstance().startLoginSystem(GarbevanController.getMainActivity().getMainLooper());
		}
	}
	@Override
	public void onComplete(User data) {
		GarbevanController controller = GarbevanController.getInstance();
		if(data!=null) {
			if(data.getIconUrl() != null)
				controller.saveUserIconUrl(String.valueOf(data.getUserId()), data.getIconUrl());
		}
		UserManager userManager = controller.getUserManager();
		userManager.showLoginNotification();
	}
	
	@Override
	public void onSessionNeedUpdate() {
		
		GarbevanController controller = GarbevanController.getInstance();
		
		controller.setShowUpdatingDialog(true);

		// Type 0 asks the force-update manager for a recommendation. Type 1 sets the update flag
		// and passes the stored market URL to the listener. Any other value only sets the
		// updating-dialog flag.
		int updateType = PlatformConfig.getInstance().getForceUpdateType();
		
		switch (updateType) {
		case 0: // Recommendation
			GarbevanController.getInstance().getForceUpdateManager().updateRecommendation();
			break;
		case 1:
			Preferences.enableUpdateStateFlag(controller.getAppContext());
			String marketUrl = Preferences.getGameInfomation(controller.getAppContext()).getMarketURL();
			controller.getGarbevanListener().onGameUpdateCatched(marketUrl);
			
			break;
		}
		
	}
	@Override
	public void onGameSessionStart() {
		GarbevanController controller = GarbevanController.getInstance();
		if(controller!=null) {
			controller.getRoomUpdateListener().onMatchStarted();
		}
	}
	
	@Override
	public void onMatchFinish(boolean success, int gradeNum, int pointNum) {
		GarbevanController controller = GarbevanController.getInstance();
		
		// show grade
		if(success){
			MatchManager.showGradeNotif(gradeNum, pointNum);
			if(controller.getGameSessionListener() != null){
				// simulate game set
				GameSet gs = new GameSet();
				for(Peer peer: (List<Peer>) controller.getGameSession().getPeers()){
					gs.setGradePoint(peer.getUser().getUsername(), gradeNum);
				}
				controller.getGameSessionListener().onMatchFinished(gs);
			}
		}
	}
	
	@Override
	public void onServerMaintenance() {
		final GarbevanController controller = GarbevanController.getInstance();
		if (controller != null) {
			Context ctx = controller.getAppContext();
			controller.showAlertDialog(ctx.getString(R.string.PN_UI_SERVERERROR_maintenance_title),
					ctx.getString(R.string.PN_UI_SERVERERROR_maintenance_message));
		}
	}
}
