/*
 * Creates and holds one instance of each manager the service uses, so other code reaches them
 * through a single pool object. The constructor builds almost every manager in a fixed order; it
 * skips the NearbyManager when nearby match is disabled and takes MasterManager from its shared
 * accessor instead of constructing it. StoreManager and NearbyMatchFindRoomManager need an Android
 * Context, so they exist only once their create methods are called. Every create method is public
 * and overwrites its field, and every getter returns the field as it stands, which may be null.
 */
package com.garbevan;

import android.content.Context;

import com.garbevan.api.manager.AchievementManager;
import com.garbevan.api.manager.AgreementManager;
import com.garbevan.api.manager.ConnectionStatusManager;
import com.garbevan.api.manager.DedupRequestManager;
import com.garbevan.api.manager.DeviceManager;
import com.garbevan.api.manager.FacebookManager;
import com.garbevan.api.manager.ForceUpdateManager;
import com.garbevan.api.manager.GameManager;
import com.garbevan.api.manager.IntentManager;
import com.garbevan.api.manager.ItemManager;
import com.garbevan.api.manager.LeaderboardManager;
import com.garbevan.api.manager.MasterManager;
import com.garbevan.api.manager.MatchManager;
import com.garbevan.api.manager.NativeRequestManager;
import com.garbevan.api.manager.NotificationManager;
import com.garbevan.api.manager.ReportManager;
import com.garbevan.api.manager.RoomManager;
import com.garbevan.api.manager.SessionManager;
import com.garbevan.api.manager.SocialServiceManager;
import com.garbevan.api.manager.SplashManager;
import com.garbevan.api.manager.StoreManager;
import com.garbevan.api.manager.TwitterManager;
import com.garbevan.api.manager.UserManager;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.api.networklmpl.nearby.NearbyMatchFindRoomManager;
import com.garbevan.api.util.SocialServiceConnector;

public class ManagerPool {
    private AchievementManager mAchievementManager;
    private AgreementManager mAgreementManager;
    private ConnectionStatusManager mConnectionStatusManager;
    private DedupRequestManager mDedupeRequestManager;
    private DeviceManager mDeviceManager;
    private FacebookManager mFacebookManager;
    private ForceUpdateManager mForceUpdateManager;
    private GameManager mGameManager;
    private IntentManager mIntentManager;
    private ItemManager mItemManager;
    private LeaderboardManager mLeaderboardManager;
    private MasterManager mMasterManager;
    private MatchManager mMatchManager;
    private NativeRequestManager mNativeRequestManager;
    private NearbyManager mNearbyManager;
    /**
     * Null until createNearbyMatchFindRoomManager receives a Context; the constructor never
     * creates it.
     */
    private NearbyMatchFindRoomManager mNearbyMatchFindRoomManager;
    private NotificationManager mNotificationManager;
    private ReportManager mReportManager;
    private RoomManager mRoomManager;
    private SessionManager mSessionManager;
    /**
     * A connector rather than a manager, but created and exposed the same way as the managers.
     */
    private SocialServiceConnector mSocialServiceConnector;
    private SocialServiceManager mSocialServiceManager;
    private SplashManager mSplashManager;
    /**
     * Null until createStoreManager receives a Context; the constructor never creates it.
     */
    private StoreManager mStoreManager;
    private TwitterManager mTwitterManager;
    private UserManager mUserManager;
    private WebUiResourceUpdateManager mWebUiResourceUpdateManager;
    
    /**
     * The config must be non-null, since its nearby-match flag is read. The other managers are
     * built without it.
     */
    public ManagerPool(Config config) {
        // The managers built here take no constructor arguments, so none receives another from
        // this pool; the order below is simply the order of construction.
        createUserManager();
        createSocialServiceManager();
        createNotificationManager();
        createGameManager();
        createAchievementManager();
        createAgreementManager();
        createLeaderboardManager();
        createItemManager();
        createMatchManager();
        createRoomManager();
        createTwitterManager();
        createFacebookManager();
        createSessionManager();
        createDeviceManager();
        createNativeRequestManager();
        createWebUiResourceUpdateManager();
        createReportManager();
        createSocialServiceConnector();
        createForceUpdateManager();
        createDedupeRequestManager();
        createConnectionStatusManager();
        createSplashManager();
    
        // NearbyManager is created only when nearby match is enabled.
        if (config.isNearbyMatchEnabled()) {
            // When the flag is off, getNearbyManager returns null until createNearbyManager is
            // called directly.
            createNearbyManager();
        }
        // Stores whatever MasterManager.getInstance() returns, the same accessor
        // Item.getMerchandises uses, rather than constructing a manager of its own.
        createMasterManager();
        createIntentManager();
    }
    
    /**
     * Each create method assigns a new instance. Calling one after construction swaps in a fresh
     * manager, and any caller still holding the old one keeps using it.
     */
    public void createAchievementManager() {
        mAchievementManager = new AchievementManager();
    }

    public void createAgreementManager() {
        mAgreementManager = new AgreementManager();
    }

    public void createConnectionStatusManager() {
        mConnectionStatusManager = new ConnectionStatusManager();
    }

    public void createDedupeRequestManager() {
        mDedupeRequestManager = new DedupRequestManager();
    }

    public void createDeviceManager() {
        mDeviceManager = new DeviceManager();
    }

    public void createFacebookManager() {
        mFacebookManager = new FacebookManager();
    }

    public void createForceUpdateManager() {
        mForceUpdateManager = new ForceUpdateManager();
    }

    public void createGameManager() {
        mGameManager = new GameManager();
    }

    public void createIntentManager() {
        mIntentManager = new IntentManager();
    }

    public void createItemManager() {
        mItemManager = new ItemManager();
    }

    public void createLeaderboardManager() {
        mLeaderboardManager = new LeaderboardManager();
    }

    /**
     * Calling this again re-reads the shared accessor rather than making a new manager.
     */
    public void createMasterManager() {
        mMasterManager = MasterManager.getInstance();
    }

    public void createMatchManager() {
        mMatchManager = new MatchManager();
    }

    public void createNativeRequestManager() {
        mNativeRequestManager = new NativeRequestManager();
    }

    /**
     * Public, so the NearbyManager can be created later even when the config disabled it at
     * construction.
     */
    public void createNearbyManager() {
        mNearbyManager = new NearbyManager();
    }

    /**
     * Needs a Context, which the constructor does not have; until this runs,
     * getNearbyMatchFindRoomManager returns null.
     */
    public void createNearbyMatchFindRoomManager(Context context) {
        mNearbyMatchFindRoomManager = new NearbyMatchFindRoomManager(context);
    }

    public void createNotificationManager() {
        mNotificationManager = new NotificationManager();
    }

    public void createReportManager() {
        mReportManager = new ReportManager();
    }

    public void createRoomManager() {
        mRoomManager = new RoomManager();
    }

    public void createSessionManager() {
        mSessionManager = new SessionManager();
    }

    public void createSocialServiceConnector() {
        mSocialServiceConnector = new SocialServiceConnector();
    }

    public void createSocialServiceManager() {
        mSocialServiceManager = new SocialServiceManager();
    }

    public void createSplashManager() {
        mSplashManager = new SplashManager();
    }

    /**
     * Like the room manager above, it needs a Context and is never called by the constructor, so
     * getStoreManager returns null until this runs.
     */
    public void createStoreManager(Context context) {
        mStoreManager = new StoreManager(context);
    }

    public void createTwitterManager() {
        mTwitterManager = new TwitterManager();
    }

    public void createUserManager() {
        mUserManager = new UserManager();
    }

    public void createWebUiResourceUpdateManager() {
        mWebUiResourceUpdateManager = new WebUiResourceUpdateManager();
    }
    
    /**
     * Getters never create anything. For example, getStoreManager right after construction returns
     * null, while getUserManager returns the instance the constructor built first.
     */
    public AchievementManager getAchievementManager() {
        return mAchievementManager;
    }

    public AgreementManager getAgreementManager() {
        return mAgreementManager;
    }

    public ConnectionStatusManager getConnectionStatusManager() {
        return mConnectionStatusManager;
    }

    public DedupRequestManager getDedupeRequestManager() {
        return mDedupeRequestManager;
    }

    public DeviceManager getDeviceManager() {
        return mDeviceManager;
    }

    public FacebookManager getFacebookManager() {
        return mFacebookManager;
    }

    public ForceUpdateManager getForceUpdateManager() {
        return mForceUpdateManager;
    }

    public GameManager getGameManager() {
        return mGameManager;
    }

    public IntentManager getIntentManager() {
        return mIntentManager;
    }

    public ItemManager getItemManager() {
        return mItemManager;
    }

    public LeaderboardManager getLeaderboardManager() {
        return mLeaderboardManager;
    }

    /**
     * Returns the object MasterManager.getInstance() gave at construction, unless
     * createMasterManager has run again since.
     */
    public MasterManager getMasterManager() {
        return mMasterManager;
    }

    public MatchManager getMatchManager() {
        return mMatchManager;
    }

    public NativeRequestManager getNativeRequestManager() {
        return mNativeRequestManager;
    }

    /**
     * Returns null when nearby match was disabled at construction and createNearbyManager was not
     * called afterwards.
     */
    public NearbyManager getNearbyManager() {
        return mNearbyManager;
    }

    public NearbyMatchFindRoomManager getNearbyMatchFindRoomManager() {
        return mNearbyMatchFindRoomManager;
    }

    public NotificationManager getNotificationManager() {
        return mNotificationManager;
    }

    public ReportManager getReportManager() {
        return mReportManager;
    }

    public RoomManager getRoomManager() {
        return mRoomManager;
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public SocialServiceConnector getSocialServiceConnector() {
        return mSocialServiceConnector;
    }

    public SocialServiceManager getSocialServiceManager() {
        return mSocialServiceManager;
    }

    public SplashManager getSplashManager() {
        return mSplashManager;
    }

    public StoreManager getStoreManager() {
        return mStoreManager;
    }

    public TwitterManager getTwitterManager() {
        return mTwitterManager;
    }

    public UserManager getUserManager() {
        return mUserManager;
    }

    /**
     * Always non-null after construction, since the constructor creates it and its create method
     * only assigns a new instance.
     */
    public WebUiResourceUpdateManager getWebUiResourceUpdateManager() {
        return mWebUiResourceUpdateManager;
    }
}
