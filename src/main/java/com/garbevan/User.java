/*
 * Holds one player's profile (identity, session, social links, the current game enrollment with
 * grade, achievements and coins) and turns it back into JSON. Data comes in through the
 * constructors, through initializeFromUserModel, which overwrites fields, and through
 * updateFieldsFromUserModel, which merges and keeps current values wherever the incoming model is
 * empty. It goes out through the getters and toJSONObject. Funnel-step states are loaded from
 * Preferences into mFunnelSteps the first time any funnel method runs, and saveFunnelState writes
 * the whole map back each time. Building from a SessionModel that carries an encrypted userkey
 * needs GarbevanController's config to exist first.
 */
package com.garbevan;

import android.content.Context;

import com.garbevan.api.networklmpl.http.models.SessionModel;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.Aes256;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements JSONSerializable {

	/**
	 * Achievement and grade figures come from the current install and stay 0 unless that install
	 * reports achievement or grade status.
	 */
	private int 	mAchievementPoint;
	private int 	mAchievementTotal;
	
	private String 	mCountryCode;
	private String 	mFullname;
	private String 	mGameIconUrl;
	private String 	mGameId;
	private String 	mGameName;
	private int 	mGradeId;
	private String	mGradeName;
	private int 	mGradePoint;
	private int 	mGradeTotal;
	
	/**
	 * Changes only when a model reports icon_used or a setter is called, and falls back to DEFAULT
	 * when the linked account it points at is reset.
	 */
	private UserIconType iconType = UserIconType.DEFAULT;
	
	private String 	mIconUrl;
	/**
	 * Starts true, so a User made with the no-argument constructor counts as a guest until a model
	 * or setter says otherwise.
	 */
	private boolean mIsGuest 	= true;
	private boolean mIsSecured;
	private int 	mUserId;
	private String 	mUsername;
	private int 	mFriendsCount;
	/**
	 * -1 means the install had no coin ownership, and toJSONObject then leaves "coins" out; 0 is
	 * also what a user without any install keeps.
	 */
	private int 	mCoins;
	private String 	mEmail;
	public String 	publicSessionId;
	public String 	mSessionCreatedAt;
	private boolean mFollowing = false;
	private boolean mFollowed = false;
	private boolean mBlocking = false;
	private boolean mGradeEnabled;
	
	private String mTwitterAccount;
	private boolean mIsLinkTwitter;
	private int mTwitterId;
	
	private String mFacebookAccount;
	private String mFacebookId;
	private boolean mIsLinkFacebook;
	/**
	 * Gates the "enrollment" object in toJSONObject; it is set when an install model was seen or
	 * the field constructor was used.
	 */
	private boolean has_install;
	
	/**
	 * Set only together with a non-null installs list; toJSONObject walks installs whenever this
	 * is true.
	 */
	private boolean has_installs;
	private int installs_count;
	private List<Install> installs;

	/**
	 * Maps funnel-step names to FunnelState; stays null until the first funnel call loads it
	 * through getFunnelCache.
	 */
	private HashMap mFunnelSteps;
	/**
	 * Plain text decrypted from the session's encrypted userkey, or null when the session had
	 * none.
	 */
	private String userkey;
	
	/**
	 * Constructor
	 */
	public User() {
		super();
	}
	
	public User(SessionModel model) {
		initializeFromUserModel(model.user);
		this.publicSessionId = model.public_id;
		this.mSessionCreatedAt = model.created_at;
		// Without an encrypted key, userkey stays null and getUserkey returns null for this
		// session.
		if (model.encryptedUserkey != null) {
			// Needs GarbevanController's config to be set up before any session is turned into a
			// User.
			this.userkey = Aes256.decryptString(GarbevanController.getInstance().getConfig().getGameSecret(), model.encryptedUserkey);
		}
	}

	/**
	 * Leaves publicSessionId, mSessionCreatedAt and userkey null, because a bare UserModel carries
	 * no session.
	 */
	public User(UserModel model) {
		initializeFromUserModel(model);
	}
	/**
	 * Constructor
	 * @param username
	 * @param full_name
	 * @param country
	 * @param iconType
	 * @param icon_url
	 * @param grade_name
	 * @param user_id
	 * @param is_guest
	 * @param grade_point
	 * @param achievement_point
	 * @param achievement_total
	 * @param is_secured
	 * @param session_cr_at
	 */
	public User(String username,
			    String full_name,
			    String country,
			    UserIconType iconType,
			    String icon_url,
			    String grade_name,
			    int user_id,
			    boolean is_guest,
			    int grade_point,
			    int achievement_point,
			    int achievement_total,
			    boolean is_secured,
			    String session_cr_at
			) {
		// has_install is forced true, so toJSONObject emits an enrollment object whose game fields
		// are "" or JSON null; mCoins stays 0, so "coins" appears as "0".
		super();
		this.mUsername = username;
		this.mFullname = full_name;
		this.mCountryCode = country;
		this.iconType = iconType;
		this.mIconUrl = icon_url;
		this.mGradeName = grade_name;
		this.mUserId = user_id;
		this.mIsGuest = is_guest;
		this.mGradePoint = grade_point;
		this.mAchievementPoint = achievement_point;
		this.mAchievementTotal = achievement_total;
		this.mIsSecured = is_secured;
		this.has_install = true;
		this.mSessionCreatedAt = session_cr_at;
	}
	
	/**
	 * Constructor
	 * @param user
	 */
	public User(User user) {
		// iconType, the follow and block flags and mFunnelSteps are not copied, so the copy shows
		// the DEFAULT icon, false flags, and reloads funnel state on first use.
		this.mUserId = user.mUserId;
		this.publicSessionId = user.publicSessionId;
		this.userkey = user.userkey;
		this.mSessionCreatedAt = user.mSessionCreatedAt;
		this.mUsername = user.mUsername;
		this.mFullname = user.mFullname;
		this.mFriendsCount = user.mFriendsCount;
		this.mCoins = user.mCoins;
		this.mEmail = user.mEmail;
		
		this.mTwitterId = user.mTwitterId;
		this.mTwitterAccount = user.mTwitterAccount;
		this.mIsLinkTwitter = user.mIsLinkTwitter;
		
		this.mCountryCode = user.mCountryCode;
		this.mIconUrl = user.mIconUrl;
		this.mIsGuest = user.mIsGuest;
		this.mIsSecured = user.mIsSecured;
		this.mGameId = user.mGameId;
		this.mGameName = user.mGameName;
		this.mGameIconUrl = user.mGameIconUrl;
		this.mGradeEnabled = user.mGradeEnabled;
		this.mGradeId = user.mGradeId;
		this.mGradeName = user.mGradeName;
		this.mGradePoint = user.mGradePoint;
		this.mGradeTotal = user.mGradeTotal;
		this.mAchievementPoint = user.mAchievementPoint;
		this.mAchievementTotal = user.mAchievementTotal;

		this.mFacebookId = user.mFacebookId;
		this.mFacebookAccount = user.mFacebookAccount;
		this.mIsLinkFacebook = user.mIsLinkFacebook;
		
		this.has_install = user.has_install;
		this.has_installs = user.has_installs;
		// The list is new and each entry is rebuilt with new Install(install), so adding or
		// removing entries in the copy leaves the source list alone; a null list stays null.
		if ( user.installs != null ) {
			this.installs = new ArrayList(user.installs.size());
			for ( Install install : user.installs ) {
				this.installs.add(new Install(install));
			}
		}
		this.installs_count = user.installs_count;
	}
	
	/**
	 * Overwrites fields from a full model. A present twitter or facebook object alone marks the
	 * account as linked, but its name is stored only when non-null.
	 */
	private void initializeFromUserModel(UserModel model) {
		mUserId = model.id;
		mUsername = model.username;
		mFullname = model.fullname;
		mFriendsCount = model.friends_count;
		mCountryCode = model.country;
		mIconUrl = model.icon_url;
		mIsGuest = model.is_guest;
		mIsSecured = model.is_secured;
		mEmail = model.email;
		mFollowing = model.is_following;
		mFollowed = model.is_followed;
		mBlocking = model.is_blocking;

		if (model.twitter != null) {
			mIsLinkTwitter = true;
			mTwitterId = model.twitter.id;
			if ( model.twitter.screen_name != null ) {
				mTwitterAccount = model.twitter.screen_name;
			}
		} else {
			mIsLinkTwitter = false;
		}
		
		if (model.facebookAccount != null) {
			mIsLinkFacebook = true;
			mFacebookId = model.facebookAccount.id;
			if (model.facebookAccount.name != null) {
				mFacebookAccount = model.facebookAccount.name;
			}
		} else {
			mIsLinkFacebook = false;
		}
		
		// Without an install, game, grade, achievement and coin fields keep their current values.
		if ( model.install != null ) {
			Install install = model.install;
			has_install = true;
			Game game = install.getGame();
			if ( game != null ) {
				mGameId = game.getGameId();
				mGameName = game.getGameTitle();
				mGameIconUrl = game.getIconUrl();
			}
			if ( install.hasAchievementStatus() ) {
				mAchievementPoint = install.getAchievementPoint();
				mAchievementTotal = install.getAchievementTotal();
			}
			// mGradeEnabled is only ever set true here. Grade id, name and point need a grade
			// object, while mGradeTotal comes from the install's own grade point.
			if ( install.hasGradeStatus() ) {
				mGradeEnabled = true;
				Grade grade = install.getGrade();
				if ( grade != null ) {
					mGradeId = grade.getId();
					mGradeName = grade.getName();
					mGradePoint = grade.getPoint();
				}
				mGradeTotal = install.getGradePoint();
			}
			// No coin ownership stores -1 rather than 0, for example an install without coins
			// gives getCoins() == -1.
			ItemOwnership coin = install.getCoinOwnership();
			if ( coin != null )
				mCoins = coin.getQuantity();
			else
				mCoins = -1;
			
		}
		
		// installs_count is taken even when no list is sent; a sent list is copied into a new
		// ArrayList that holds the same Install objects.
		installs_count = model.installs_count;
		if ( model.installs != null ) {
			has_installs = true;
			installs = new ArrayList(model.installs);
		}
		
		// The icon type changes only when the model flags that icon_used was present; an unknown
		// wire value becomes DEFAULT.
		if (model.has_icon_used){
			UserIconType icon_used;
			icon_used = UserIconType.getIconUsed(model.icon_used);
			iconType = icon_used;
		}
	}
	
	/**
	 * @return True if all params equal false otherwise
	 */
	public boolean equals(User user) {
		// Overloads rather than overrides Object.equals, so collections still use Object.equals.
		// Twelve fields are compared; a null string matches only null, and email, coins, game and
		// social ids are ignored. A null argument throws NullPointerException.
		return ((getUsername() == null) ? getUsername() == user.getUsername() : getUsername().equals(user.getUsername())) &&
				((getFullname() == null) ? getFullname() == user.getFullname() : getFullname().equals(user.getFullname())) &&
				((getCountryCode() == null) ? getCountryCode() == user.getCountryCode() : getCountryCode().equals(user.getCountryCode())) &&
				((getIconUrl() == null) ? getIconUrl() == user.getIconUrl() : getIconUrl().equals(user.getIconUrl())) &&
				((getGradeName() == null) ? getGradeName() == user.getGradeName() : getGradeName().equals(user.getGradeName())) &&
				((getSessionCreatedAt() == null) ? getSessionCreatedAt() == user.getSessionCreatedAt() : getSessionCreatedAt().equals(user.getSessionCreatedAt())) &&

				getUserId() == user.getUserId() &&
				isGuest() == user.isGuest() &&
				getGradePoint() == user.getGradePoint() &&
				getAchievementPoint() == user.getAchievementPoint() &&
				getAchievementTotal() == user.getAchievementTotal() &&
				isSecured() == user.isSecured(); 
	}
	
	/**
	 * @return the mAchievementPoint
	 */
	public int getAchievementPoint() {
		return mAchievementPoint;
	}
	
	/**
	 * @return the mAchievementTotal
	 */
	public int getAchievementTotal() {
		return mAchievementTotal;
	}

	/**
	 * -1 when the last install had no coin ownership, 0 when no install was ever seen.
	 */
	public int getCoins() {
		return mCoins;
	}
	
	public void setCoins(int coins) {
		mCoins = coins;
	}
	
	public String getCountryCode() {
		return mCountryCode;
	}
	
	/**
	 * @return the full name if full names are in use and it is set, else the username
	 */
	public String getDisplayname() {
		String result, username, fullname;
		username = this.mUsername;
		fullname = this.mFullname;
		// Example: with full names enabled, a fullname of "" or the literal text "null" falls back
		// to the username, which may itself be null.
		if ( PlatformConfig.getInstance().isUseFullName()
			 && fullname != null
			 && fullname.length() > 0
			 && !fullname.equals("")
			 && !fullname.equals("null")
		) {
			result = fullname;
		}
		else
			result = username;
		return result;
	}

	public int getEnrollmentsCount() {
		// Reports the server-sent count, not the size of the installs list.
		return installs_count;
	}
	
	public String getFacebookAccoount() {
		return mFacebookAccount;
	}
	
	public String getFacebookId() {
		return mFacebookId;
	}
	
	/**
	 * @return the mFriendsCount
	 */
	public int getFriendsCount() {
		return mFriendsCount;
	}
	
	/**
	 * @return the mFullname
	 */
	public String getFullname() {
		return mFullname;
	}
	
	/**
	 * @return the mGameIconUrl
	 */
	public String getGameIconUrl() {
		return mGameIconUrl;
	}
	
	/**
	 * @return the mGameId
	 */
	public String getGameId() {
		return mGameId;
	}

	/**
	 * @return the mGameName
	 */
	public String getGameName() {
		return mGameName;
	}
	
	/**
	 * @return the mGradeId
	 */
	public int getGradeId() {
		return mGradeId;
	}
	
	/**
	 * @return the mGradeName
	 */
	public String getGradeName() {
		return mGradeName;
	}

	/**
	 * @return the mGradePoint
	 */
	public int getGradePoint() {
		return mGradePoint;
	}

	/**
	 * @return the mGradeTotal
	 */
	public int getGradeTotal() {
		return mGradeTotal;
	}

	public UserIconType getIconType() {
		return iconType;
	}
	
	/**
	 * @return the mIconUrl
	 */
	public String getIconUrl() {
		return mIconUrl;
	}
	
	public String getSessionCreatedAt() {
		return mSessionCreatedAt;
	}
	
	public String getStringUserId() {
		// An unset id gives "0".
		return String.valueOf(mUserId);
	}
	
	public String getTwitterAccount() {
		return mTwitterAccount;
	}
	
	public int getTwitterId() {
		return mTwitterId;
	}
	
	public String getUnsentFunnelStep(Context context) {
		List<String> funnelStep = getAllUnsentFunnelSteps(context);
		// The "first" unsent step follows HashMap key order, so which step is returned is not
		// predictable when several are unsent; null when none are.
		return funnelStep == null ? null : funnelStep.get(0);
	}

	/**
	 * @return the mUserId
	 */
	public int getUserId() {
		return mUserId;
	}

	public String getUserkey() {
		return userkey;
	}

	/**
	 * @return the mUsername
	 */
	public String getUsername() {
		return mUsername;
	}
	
	public boolean hasSavedFunnelStep(Context context, String funnelStep) {
		if (mFunnelSteps == null) mFunnelSteps = getFunnelCache(context);
		// True for any stored state, INVALID and SENT included, not only UNSENT.
		return (FunnelState) mFunnelSteps.get(funnelStep) != null;
	}
	
	public boolean hasUnsentFunnelSteps(Context context) {
		return (getAllUnsentFunnelSteps(context) != null);
	}

	/**
	 * Unlike getAllUnsentFunnelSteps, an empty list when no step is unsent.
	 */
	public List<String> getUnsentFunnelSteps(Context context) {
		List<String> funnelSteps = getAllUnsentFunnelSteps(context);
		// Returns a fresh empty list when nothing is unsent; otherwise it returns the list built
		// by getAllUnsentFunnelSteps.
		return funnelSteps == null ? new ArrayList<String>() : funnelSteps;
	}

	public boolean isFunnelSent(Context context, String funnelStep) {
		if (mFunnelSteps == null) mFunnelSteps = getFunnelCache(context);
		// A step that was never saved gives null from the map and so returns false.
		return FunnelState.SENT == mFunnelSteps.get(funnelStep);
	}

	/**
	 * @return true if there is current follow relationship, else false
	 */
	public boolean isFollowing() {
		return mFollowing;
	}
	
	/**
	 * @return the mGradeEnabled
	 */
	public boolean isGradeEnabled() {
		return mGradeEnabled;
	}
	
	/**
	 * @return the mIsGuest
	 */
	public boolean isGuest() {
		return mIsGuest;
	}
	/**
	 * @return the mIsLinkFacebook
	 */
	public boolean isLinkFacebook() {
		return mIsLinkFacebook;
	}
	/**
	 * @return the mIsLinkTwitter
	 */
	public boolean isLinkTwitter() {
		return mIsLinkTwitter;
	}
	/**
	 * @return the mIsSecured
	 */
	public boolean isSecured() {
		return mIsSecured;
	}
	
	
	/**
	 * The icon is cleared only when it currently comes from Facebook, so a Twitter or default icon
	 * survives.
	 */
	public void resetFacebookStatus() {
		this.mIsLinkFacebook = false;
		this.mFacebookId = null;
		this.mFacebookAccount = null;
		if ( this.iconType == UserIconType.FACEBOOK ) {
			this.iconType = UserIconType.DEFAULT;
			this.mIconUrl = null;
		}
	}
	public void resetTwitterStatus() {
		this.mIsLinkTwitter = false;
		this.mTwitterAccount = null;
		this.mTwitterId = 0;
		// Same pattern as the Facebook reset: the icon is dropped only if it is the Twitter one,
		// and mTwitterId returns to 0, which toJSONObject treats as no Twitter link.
		if ( this.iconType == UserIconType.TWITTER ) {
			this.iconType = UserIconType.DEFAULT;
			this.mIconUrl = null;
		}
	}
	
	public void saveFunnelState(Context context, String funnelStep, FunnelState state) {
		if (mFunnelSteps == null) mFunnelSteps = getFunnelCache(context);
		// A later state for the same step replaces the earlier one; the whole map is then
		// persisted, not just this entry.
		mFunnelSteps.put(funnelStep, state);

		Preferences.saveFunnelState(context, this, mFunnelSteps);
	}
	
	/**
	 * @param mAchievementPoint the mAchievementPoint to set
	 */
	public void setAchievementPoint(int mAchievementPoint) {
		this.mAchievementPoint = mAchievementPoint;
	}
	
	public void setFacebookAccount(String facebookAccount) {
		this.mFacebookAccount = facebookAccount;
	}
	
	/**
	 * Acts only while the icon type is FACEBOOK and prefers the account name over the id; for
	 * example, a null name with id "42" gives the base plus "42/picture". With both empty,
	 * mIconUrl is left unchanged.
	 */
	public void setFacebookIconUrl() {
		if (this.iconType == UserIconType.FACEBOOK) {
			if (this.mFacebookAccount != null && ! this.mFacebookAccount.equals("")) {
				this.mIconUrl = InternalSettings.mFacebookGraphBase + this.mFacebookAccount + "/picture";
				PNLog.d(LogFilter.SOCIAL, "use name : " + this.mIconUrl);
			} else if (this.mFacebookId != null && ! this.mFacebookId.equals("")) {
				this.mIconUrl = InternalSettings.mFacebookGraphBase + this.mFacebookId + "/picture";
				PNLog.d(LogFilter.SOCIAL, "use id : " + this.mIconUrl);
			}
		}
	}
	
	/**
	 * @param facebookId the mFacebookId to set
	 */
	public void setFacebookId(String facebookId) {
		this.mFacebookId = facebookId;
	}
	
	
	/**
	 * @param mFriendsCount the mFriendsCount to set
	 */
	public void setFriendsCount(int mFriendsCount) {
		this.mFriendsCount = mFriendsCount;
	}
	
	/**
	 * @param mFullname the mFullname to set
	 */
	public void setFullname(String mFullname) {
		this.mFullname = mFullname;
	}
	/**
	 * @param iconType the iconType to set
	 */
	public void setIconType(UserIconType iconType) {
		this.iconType = iconType;
	}
	
	/**
	 * @param mIconUrl the mIconUrl to set
	 */
	public void setIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	/**
	 * @param mIsGuest the mIsGuest to set
	 */
	public void setIsGuest(boolean mIsGuest) {
		this.mIsGuest = mIsGuest;
	}
	
	/**
	 * @param mIsLinkFacebook the mIsLinkFacebook to set
	 */
	public void setIsLinkFacebook(boolean mIsLinkFacebook) {
		this.mIsLinkFacebook = mIsLinkFacebook;
	}
	/**
	 * @param mIsLinkTwitter the mIsLinkTwitter to set
	 */
	public void setIsLinkTwitter(boolean mIsLinkTwitter) {
		this.mIsLinkTwitter = mIsLinkTwitter;
	}
	/**
	 * @param mIsSecured the mIsSecured to set
	 */
	public void setIsSecured(boolean mIsSecured) {
		this.mIsSecured = mIsSecured;
	}
	
	
	/**
	 * @param sessionId the publicSessionId to set
	 */
	public void setPublicSessionId(String sessionId) {
		this.publicSessionId = sessionId;
	}
	
	public void setSessionCreatedAt(String created_at) {
		this.mSessionCreatedAt = created_at;
	}
	
	public void setTwitterAccount(String twitterAccount) {
		this.mTwitterAccount = twitterAccount;
	}
	/**
	 * @param twitterId the mTwitterId to set
	 */
	public void setTwitterId(int twitterId) {
		this.mTwitterId = twitterId;
	}

	public void setTwitterStatus(int twitterId, String twitterAccount, String twitterIconUrl) {
		// Marks the account as linked even when twitterAccount is null; the icon is replaced only
		// if the Twitter icon is in use and a URL is given.
		this.mIsLinkTwitter = true;
		this.mTwitterAccount = twitterAccount;
		this.mTwitterId = twitterId;
		if ( this.iconType == UserIconType.TWITTER ) {
			if ( twitterIconUrl != null )
				this.mIconUrl = twitterIconUrl;
		}
	}

	public void setUserkey(String userkey) {
		this.userkey = userkey;
	}
	
	/**
	 * @param mUsername the mUsername to set
	 */
	public void setUsername(String mUsername) {
		this.mUsername = mUsername;
	}
	
	
	
	/**
	 * @param mAchievementPoint the mAchievementPoint to set
	 */
	public void setmAchievementPoint(int mAchievementPoint) {
		this.mAchievementPoint = mAchievementPoint;
	}
	/**
	 * @param mAchievementTotal the mAchievementTotal to set
	 */
	public void setmAchievementTotal(int mAchievementTotal) {
		this.mAchievementTotal = mAchievementTotal;
	}
	/**
	 * @param mCountryCode the mCountryCode to set
	 */
	public void setmCountryCode(String mCountryCode) {
		this.mCountryCode = mCountryCode;
	}
	/**
	 * @param mGameIconUrl the mGameIconUrl to set
	 */
	public void setmGameIconUrl(String mGameIconUrl) {
		this.mGameIconUrl = mGameIconUrl;
	}
	/**
	 * @param mGameId the mGameId to set
	 */
	public void setmGameId(String mGameId) {
		this.mGameId = mGameId;
	}
	/**
	 * @param mGameName the mGameName to set
	 */
	public void setmGameName(String mGameName) {
		this.mGameName = mGameName;
	}
	/**
	 * @param mGradeEnabled the mGradeEnabled to set
	 */
	public void setmGradeEnabled(boolean mGradeEnabled) {
		this.mGradeEnabled = mGradeEnabled;
	}
	/**
	 * @param mGradeId the mGradeId to set
	 */
	public void setmGradeId(int mGradeId) {
		this.mGradeId = mGradeId;
	}
	/**
	 * @param mGradeName the mGradeName to set
	 */
	public void setmGradeName(String mGradeName) {
		this.mGradeName = mGradeName;
	}
	/**
	 * @param mGradePoint the mGradePoint to set
	 */
	public void setmGradePoint(int mGradePoint) {
		this.mGradePoint = mGradePoint;
	}
	/**
	 * @param mGradeTotal the mGradeTotal to set
	 */
	public void setmGradeTotal(int mGradeTotal) {
		this.mGradeTotal = mGradeTotal;
	}
	/**
	 * @param mIconUrl the mIconUrl to set
	 */
	public void setmIconUrl(String mIconUrl) {
		this.mIconUrl = mIconUrl;
	}
	/**
	 * @param mIsGuest the mIsGuest to set
	 */
	public void setmIsGuest(boolean mIsGuest) {
		this.mIsGuest = mIsGuest;
	}
	/**
	 * @param mIsSecured the mIsSecured to set
	 */
	public void setmIsSecured(boolean mIsSecured) {
		this.mIsSecured = mIsSecured;
	}
	
	
	/**
	 * @param mTwitterId the mTwitterId to set
	 */
	public void setmTwitterId(int mTwitterId) {
		this.mTwitterId = mTwitterId;
	}
	/**
	 * @param mUserId the mUserId to set
	 */
	public void setmUserId(int mUserId) {
		this.mUserId = mUserId;
	}
	/**
	 * @param mUsername the mUsername to set
	 */
	public void setmUsername(String mUsername) {
		this.mUsername = mUsername;
	}

	@Override
	public JSONObject toJSONObject() {
		// Empty strings stand in for most absent values, and icon URLs use JSON null instead.
		// Numbers that are 0 or less become "" or "0" strings, so a key's JSON type varies:
		// mUserId 0 gives "id":"", while 12 gives "id":12.
		JSONObject result = new JSONObject();
		try {
			result.put("id", this.mUserId > 0 ? this.mUserId : "");
			result.put("session_id", ""); // InitWithDic yet
			result.put("public_session_id", this.publicSessionId != null ? this.publicSessionId : "");
			result.put("session_created_at", ""); // InitWithDic yet
			result.put("game_id", this.mGameId != null ? this.mGameId : "");
			result.put("username", this.mUsername != null ? this.mUsername : "");
			result.put("fullname", this.mFullname != null ? this.mFullname : "");
			result.put("friends_count", this.mFriendsCount);
			result.put("email", this.mEmail == null?"":this.mEmail);
			result.put("status", ""); // InitWithDic yet
			result.put("is_followed", this.mFollowed);
			result.put("is_following", this.mFollowing);
			result.put("is_blocking", this.mBlocking);
			result.put("grade_name", this.mGradeName != null ? this.mGradeName : "");
			result.put("country_code", this.mCountryCode != null ? this.mCountryCode : "");
			// Both keys carry the same country code.
			result.put("country", this.mCountryCode != null ? this.mCountryCode : "");
			result.put("icon_url", this.mIconUrl != null ? this.mIconUrl : JSONObject.NULL);
			result.put("twitter_id", this.mTwitterId > 0 ? String.valueOf(this.mTwitterId) : "");
			// A Twitter object is written only for a positive id; the Facebook object below
			// appears whenever mFacebookId is non-null.
			if (mTwitterId > 0) {
				JSONObject twObj = new JSONObject();
				twObj.put("id", this.mTwitterId);
				result.put("twitter", twObj);
			}
			if(mFacebookId != null) {
				JSONObject fbObj = new JSONObject();
				fbObj.put("id", this.mFacebookId != null ? this.mFacebookId : "");

				result.put("facebook", fbObj);
			}
			result.put("is_guest", this.mIsGuest);
			result.put("grade_point", this.mGradePoint > 0 ? this.mGradePoint : "");
			// Achievement figures that are 0 or less are written as the string "0", positive ones
			// as numbers.
			result.put("achievement_point", this.mAchievementPoint > 0 ? this.mAchievementPoint: "0");
			result.put("achievement_total", this.mAchievementTotal > 0 ?  this.mAchievementTotal : "0");
			result.put("is_secured", this.mIsSecured == true ? true : false);
			result.put("is_secured_or_linked", ""); // InitWithDic yet
			result.put("grade_enabled", this.mGradeEnabled ? "true" : "false" );
			result.put("grade_id", this.mGradeId > 0 ? String.valueOf(this.mGradeId) : "");
			// mCoins of -1 omits the key, 0 writes "0", and 5 writes 5.
			if (mCoins >= 0) result.put("coins", mCoins > 0 ? mCoins : "0");
			// Inside the enrollment, values are written raw, so an achievement point of 0 stays
			// the number 0 here, unlike the top-level key.
			if (has_install) {
				JSONObject enrollment = new JSONObject();
				JSONObject game = new JSONObject();
				game.put("id", this.mGameId != null ? this.mGameId : "");
				game.put("name", this.mGameName != null ? this.mGameName : "");
				game.put("icon_url", this.mGameIconUrl != null ? this.mGameIconUrl : JSONObject.NULL);
				enrollment.put("game", game);
				JSONObject achievementStatus = new JSONObject();
				achievementStatus.put("achievement_point", this.mAchievementPoint);
				achievementStatus.put("achievement_total", this.mAchievementTotal);
				enrollment.put("achievement_status", achievementStatus);
				JSONObject gradeStatus = new JSONObject();
				JSONObject grade = new JSONObject();
				grade.put("id", this.mGradeId > 0 ? String.valueOf(this.mGradeId) : "");
				grade.put("name", this.mGradeName != null ? this.mGradeName : "");
				grade.put("point", this.mGradePoint);
				gradeStatus.put("grade", grade);
				gradeStatus.put("grade_point", this.mGradeTotal);
				enrollment.put("grade_status", gradeStatus);
				
				result.put("enrollment", enrollment);
			}
			// installs must be non-null whenever has_installs is true, because the loop
			// dereferences it.
			if ( has_installs ) {
				result.put("enrollments_count", installs_count);
				JSONArray installs = new JSONArray();
				for ( Install install : this.installs ) {
					installs.put(install.toJSONObject());
				}
				result.put("enrollments", installs);
			}
			result.put("display_name", this.getDisplayname()!=null? this.getDisplayname() : "");
			String userIconTypeStr = this.getIconType().toString();
			// Uses the enum's wire string, such as "twitter", not its constant name.
			result.put("icon_used", userIconTypeStr == null? "" : userIconTypeStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public String toString () {
		return String.format("ID:%d UName:%s FName:%s Session:%s Icon:%s ", mUserId, mUsername, mFullname, publicSessionId, mIconUrl).toString();
	}
	
	private List<String> getAllUnsentFunnelSteps(Context context) {
		// Shares the lazy load with the other funnel methods, so the map is read from Preferences
		// at most once per instance.
		if (mFunnelSteps == null) mFunnelSteps = getFunnelCache(context);

		Set<String> keys = mFunnelSteps.keySet();
		List<String> unsentFunnelSteps = new ArrayList<String>(keys.size());
		// Returns null rather than an empty list, both for an empty map and when no step is
		// UNSENT; for {a: SENT, b: UNSENT} the result is [b].
		if (keys.size() > 0) {
			for (String key : keys) {
				if (FunnelState.UNSENT == mFunnelSteps.get(key)) unsentFunnelSteps.add(key);
			}
		} else return null;

		return (unsentFunnelSteps.size() == 0) ? null : unsentFunnelSteps;
	}


	@SuppressWarnings("unchecked")
	private HashMap getFunnelCache(Context context) {
		// The stored map is looked up for this user.
		return Preferences.getFunnelState(context, this);
	}
	
	/**
	 * Merges a partial model: a zero id or friends count and null strings keep the current values,
	 * so a friends count cannot be reset to 0 this way. The icon URL is copied whenever
	 * has_icon_url is set, even when it is null.
	 */
	public void updateFieldsFromUserModel( UserModel user ) {
		if ( user.id != 0 )
			this.mUserId = user.id;
		if ( user.username != null )
			this.mUsername = user.username;
		if ( user.fullname != null )
			this.mFullname = user.fullname;
		if ( user.country != null )
			this.mCountryCode = user.country;
		if ( user.has_icon_url ) {
			this.mIconUrl = user.icon_url;
		}
		if ( user.friends_count != 0 )
			this.mFriendsCount = user.friends_count;
		
		if ( user.install != null ) {
			Install install = user.install;
			
			this.has_install = true;
			// Unlike initializeFromUserModel, this can turn grading off when the install has no
			// grade status.
			this.mGradeEnabled = install.hasGradeStatus();
			Game game = install.getGame();
			if ( game != null ) {
				this.mGameId = game.getGameId();
				this.mGameName = game.getGameTitle();
				this.mGameIconUrl = game.getIconUrl();
			}
			if ( this.mGradeEnabled ) {
				Grade grade = install.getGrade();
				if ( grade != null ) {
					this.mGradeName = grade.getName();
					this.mGradeId = grade.getId();
					this.mGradePoint = grade.getPoint();
				}
				this.mGradeTotal = install.getGradePoint();
			}
			if ( install.hasAchievementStatus() ) {
				this.mAchievementPoint = install.getAchievementPoint();
				this.mAchievementTotal = install.getAchievementTotal();
			}
			ItemOwnership coin = install.getCoinOwnership();
			if ( coin != null )
				this.mCoins = coin.getQuantity();
			else
				this.mCoins = -1;
		}
		// Follow and block flags are always overwritten, including to false when the model omits
		// them.
		this.mFollowing = user.is_following;
		this.mFollowed = user.is_followed;
		this.mBlocking = user.is_blocking;

		if (user.has_is_guest)
			this.mIsGuest = user.is_guest;
		if (user.has_is_secured)
			this.mIsSecured = user.is_secured;
			
		// A missing twitter or facebook object leaves the current link state as it is. The Twitter
		// account name is set to "", while the Facebook name is copied even when null.
		if ( user.twitter != null ) {
			this.mIsLinkTwitter = true;
			this.mTwitterId = user.twitter.id;
			this.mTwitterAccount = "";
		}

		if ( user.facebookAccount != null ) {
			this.mFacebookId = user.facebookAccount.id;
			this.mFacebookAccount = user.facebookAccount.name;
			this.mIsLinkFacebook = true;
		}

		if ( user.has_icon_used )
			this.iconType = UserIconType.getIconUsed(user.icon_used);
	}

	/**
	 * Persisted state of one funnel step; each value string matches its constant name.
	 */
	public enum FunnelState {
	    SENT ("SENT"),
	    INVALID ("INVALID"),
	    UNSENT ("UNSENT");
	    private String value;
	    private FunnelState (String value) {this.value = value;}
	    public final String getValue() { return value; }

	}

	/**
	 * Which icon the user shows; the string form is the wire value of "icon_used".
	 */
	public enum UserIconType {
		DEFAULT ("default"),
		TWITTER ("twitter"),
		FACEBOOK ("facebook");
		private String value;
		private UserIconType (String value) {this.value = value;}

		/**
		 * An unknown or null wire value is DEFAULT.
		 */
		public static UserIconType getIconUsed(String value) {
			for (UserIconType one : values()) {
				// The match is case-sensitive, so "Twitter" yields DEFAULT.
				if (one.value.equals(value)) return one;
			}
			return DEFAULT;
		}

		/**
		 * Returns the lower-case wire value, while name() still gives the constant name, such as
		 * "FACEBOOK".
		 */
		@Override
		public String toString() { return value; }
	}

}
