/*
 * Stores the SDK's device state as strings and booleans in one private preferences file. Users,
 * splashes, funnel steps and game data are turned into JSON text on write and back into objects on
 * read. Per-item keys are a fixed prefix plus an id, version or name. Every write goes through
 * commit(), which returns only after the change is stored. Splash and funnel updates read the
 * whole stored value, change it in memory and write it back whole.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevan.Game;
import com.garbevan.InternalSettings;
import com.garbevan.Splash;
import com.garbevan.User;
import com.garbevan.User.FunnelState;
import com.garbevan.User.UserIconType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's values kept on the device, in one SharedPreferences file.
 */
public class Preferences {

	private static final String PREFERENCES_NAME = "garbevan";
	private static final String KEY_CURRENT_USER = "current_user";
	private static final String KEY_ACTIVITY_CLASS_NAME = "activity_class_name";
	/**
	 * Keys ending in "_" are prefixes to which a key, user id, version or name is appended; for
	 * example KEY_FUNNEL with user id "42" gives "funnel_42".
	 */
	private static final String KEY_ICON_URL = "icon_url_";
	private static final String KEY_SPLASHES = "splashes";
	private static final String KEY_FUNNEL = "funnel_";
	private static final String KEY_AGREEMENT = "agreement_";
	private static final String KEY_PUSH_AGREEMENT = "push_agreement_";
	private static final String KEY_GAME = "game";
	private static final String KEY_UPDATE_STATE = "update_state";
	private static final String KEY_USER_KEY = "userkey_";
	private static final String KEY_JSON = "json_";

	/**
	 * Gets notified with the splashes of a new session, once they are cached.
	 */
	public interface SaveSplashesListener {
		void onGetNewSplashInfo(List splashes);
	}

	/**
	 * Fetched anew on each call; MODE_PRIVATE keeps the file readable only by this application.
	 */
	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns null both when the key is absent and when its text is not a JSON object; the parse
	 * error is printed, not thrown.
	 */
	private static JSONObject readJSON(Context context, String key) {
		String value = get(context).getString(key, null);
		if (value != null) {
			try {
				return new JSONObject(value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * The user of the last session, or the unregistered guest (id -1) when none is kept.
	 */
	public static User getCachedUser(Context context) {
		JSONObject json = readJSON(context, KEY_CURRENT_USER);
		if (json == null) {
			return new User(InternalSettings.UNREGISTERED_USERNAME, null, InternalSettings.UNREGISTERED_COUNTRYCODE,
					UserIconType.DEFAULT, null, null, InternalSettings.UNREGISTERED_USER_ID, true, 0, 0, 0, false, null);
		}
		// A stored user missing a field falls back field by field: id to UNREGISTERED_USER_ID,
		// is_guest to true, the three point counts to 0, is_secured to false, and strings to null.
		return new User(JSONUtil.optString(json, "username", null),
				JSONUtil.optString(json, "fullname", null),
				JSONUtil.optString(json, "country", null),
				UserIconType.getIconUsed(JSONUtil.optString(json, "icon_used", null)),
				JSONUtil.optString(json, "icon_url", null),
				JSONUtil.optString(json, "grade_name", null),
				json.optInt("id", InternalSettings.UNREGISTERED_USER_ID),
				json.optBoolean("is_guest", true),
				json.optInt("grade_point"),
				json.optInt("achievement_point"),
				json.optInt("achievement_total"),
				json.optBoolean("is_secured"),
				JSONUtil.optString(json, "session_created_at", null));
	}

	public static void saveCurrentUserData(Context context, User user) {
		JSONObject json = new JSONObject();
		try {
			json.put("username", user.getUsername());
			json.put("fullname", user.getFullname());
			json.put("country", user.getCountryCode());
			// The icon type is stored by toString() and read back through
			// UserIconType.getIconUsed, so those two, and every field name here and in
			// getCachedUser, must stay in step.
			json.put("icon_used", user.getIconType().toString());
			json.put("icon_url", user.getIconUrl());
			json.put("grade_name", user.getGradeName());
			json.put("id", user.getUserId());
			json.put("is_guest", user.isGuest());
			json.put("grade_point", user.getGradePoint());
			json.put("achievement_point", user.getAchievementPoint());
			json.put("achievement_total", user.getAchievementTotal());
			json.put("is_secured", user.isSecured());
			json.put("session_created_at", user.getSessionCreatedAt());
		} catch (JSONException e) {
			// A JSONException is only printed, and the object filled so far is still stored below.
			e.printStackTrace();
		}
		get(context).edit().putString(KEY_CURRENT_USER, json.toString()).commit();
	}

	public static void deleteCurrentUserData(Context context) {
		get(context).edit().remove(KEY_CURRENT_USER).commit();
	}

	public static void saveActivityClassName(Context context, String className) {
		get(context).edit().putString(KEY_ACTIVITY_CLASS_NAME, className).commit();
	}

	public static String getIconUrl(Context context, String key) {
		return get(context).getString(KEY_ICON_URL + key, null);
	}

	public static void saveUserIconUrl(Context context, String key, String url) {
		get(context).edit().putString(KEY_ICON_URL + key, url).commit();
	}

	public static void clearIconUrl(Context context, String key) {
		get(context).edit().remove(KEY_ICON_URL + key).commit();
	}

	/**
	 * Returns an empty list when nothing is stored; if the array fails to parse partway, splashes
	 * read before the error are kept and the rest dropped. Missing numbers read as 0, missing
	 * flags as false.
	 */
	public static List<Splash> getAllSplashes(Context context) {
		List<Splash> splashes = new ArrayList<Splash>();
		String value = get(context).getString(KEY_SPLASHES, null);
		if (value == null) {
			return splashes;
		}
		try {
			JSONArray array = new JSONArray(value);
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				splashes.add(new Splash(json.optInt("game_id"), json.optInt("id"), json.optInt("display_limit"),
						json.optInt("display_count"), JSONUtil.optString(json, "start_at", null),
						JSONUtil.optString(json, "end_at", null), JSONUtil.optString(json, "image_url", null),
						JSONUtil.optString(json, "link_url", null), JSONUtil.optString(json, "text", null),
						json.optBoolean("is_debug"), json.optBoolean("is_submarine")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return splashes;
	}

	/**
	 * Replaces the whole stored array; Splash.toJSONObject must use the field names getAllSplashes
	 * reads.
	 */
	private static void saveSplashes(Context context, List<Splash> splashes) {
		JSONArray array = new JSONArray();
		for (Splash splash : splashes) {
			array.put(splash.toJSONObject());
		}
		get(context).edit().putString(KEY_SPLASHES, array.toString()).commit();
	}

	/**
	 * The splashes that have not ended at the given time.
	 */
	public static List<Splash> getSplashesAtTime(Context context, long time) {
		List<Splash> splashes = new ArrayList<Splash>();
		for (Splash splash : getAllSplashes(context)) {
			if (!splash.isExpiredAtTime(new Date(time))) {
				splashes.add(splash);
			}
		}
		return splashes;
	}

	/**
	 * One of the splashes active now, or null when none is.
	 */
	public static Splash getActiveSplashAtRandom(Context context) {
		List<Splash> active = new ArrayList<Splash>();
		Date now = new Date();
		for (Splash splash : getAllSplashes(context)) {
			if (splash.isActiveAtTime(now)) {
				active.add(splash);
			}
		}
		// Each active splash is equally likely: with three active, nextInt(3) picks index 0, 1 or
		// 2.
		return active.isEmpty() ? null : active.get(new Random().nextInt(active.size()));
	}

	/**
	 * Replaces the cached splashes by the session's ones (SplashModel), keeping the display count
	 * of each splash already cached.
	 */
	public static void updateSplashesCache(Context context, List splashModels, SaveSplashesListener listener) {
		List<Splash> splashes = Splash.modelsToList(splashModels);
		List<Splash> cached = getAllSplashes(context);
		// Matching by id lets a display count survive a refresh: cached id 7 shown twice and new
		// ids 7 and 9 give 7 a count of 2, while 9 keeps its model's count. Cached splashes
		// missing from the new list are dropped by the save.
		for (Splash splash : splashes) {
			for (Splash old : cached) {
				if (old.getSplashId() == splash.getSplashId()) {
					splash.setDisplayCount(old.getDisplayCount());
				}
			}
		}
		saveSplashes(context, splashes);
		// The listener gets the same list objects just saved, after the commit.
		if (listener != null) {
			listener.onGetNewSplashInfo(splashes);
		}
	}

	public static void updateDisplayCountForSplash(Context context, Splash splash) {
		// Only cached entries with the same id take the new count; if the splash is not cached,
		// the list is written back unchanged.
		List<Splash> splashes = getAllSplashes(context);
		for (Splash one : splashes) {
			if (one.getSplashId() == splash.getSplashId()) {
				one.setDisplayCount(splash.getDisplayCount());
			}
		}
		saveSplashes(context, splashes);
	}

	/**
	 * The user's funnel steps, each mapped to its FunnelState. Empty when none is kept.
	 */
	public static HashMap getFunnelState(Context context, User user) {
		// The user's id as a string completes the key, so each user has a separate map.
		return getFunnelState(context, user.getStringUserId());
	}

	private static HashMap<String, FunnelState> getFunnelState(Context context, String userId) {
		HashMap<String, FunnelState> states = new HashMap<String, FunnelState>();
		JSONObject json = readJSON(context, KEY_FUNNEL + userId);
		if (json != null) {
			for (Iterator<?> it = json.keys(); it.hasNext();) {
				String step = (String) it.next();
				try {
					// Values are stored as FunnelState names; a name that is not a constant makes
					// valueOf throw, and that step is skipped.
					states.put(step, FunnelState.valueOf(json.optString(step)));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
		return states;
	}

	public static void saveFunnelState(Context context, User user, HashMap states) {
		saveFunnelState(context, user.getStringUserId(), states);
	}

	private static void saveFunnelState(Context context, String userId, HashMap states) {
		JSONObject json = new JSONObject();
		try {
			// Keys must be Strings and values FunnelState; any other type throws
			// ClassCastException, which is not caught here.
			for (Object step : states.keySet()) {
				json.put((String) step, ((FunnelState) states.get(step)).name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		get(context).edit().putString(KEY_FUNNEL + userId, json.toString()).commit();
	}

	/**
	 * Moves the steps the guest (id -1) took to the user; steps the user already has stay.
	 */
	public static void transferFunnelStatesFromGuestUser(Context context, User user) {
		String guestId = String.valueOf(InternalSettings.UNREGISTERED_USER_ID);
		// Without this check, a guest moving to itself would delete its own steps at the end.
		if (guestId.equals(user.getStringUserId())) {
			return;
		}
		HashMap<String, FunnelState> guest = getFunnelState(context, guestId);
		if (guest.isEmpty()) {
			return;
		}
		HashMap<String, FunnelState> states = getFunnelState(context, user.getStringUserId());
		// Steps already set for the user win: guest {A: x, B: y} merged into user {B: z} gives
		// user {A: x, B: z}.
		for (String step : guest.keySet()) {
			if (!states.containsKey(step)) {
				states.put(step, guest.get(step));
			}
		}
		saveFunnelState(context, user.getStringUserId(), states);
		get(context).edit().remove(KEY_FUNNEL + guestId).commit();
	}

	public static boolean getStateOfAgreement(Context context, String version) {
		// Keyed per version, so a new version string reads false until agreed; version "2" uses
		// key "agreement_2".
		return get(context).getBoolean(KEY_AGREEMENT + version, false);
	}

	public static void saveStateOfAgreement(Context context, String version, boolean agreed) {
		get(context).edit().putBoolean(KEY_AGREEMENT + version, agreed).commit();
	}

	public static boolean getPushStateOfAgreement(Context context, String version) {
		return get(context).getBoolean(KEY_PUSH_AGREEMENT + version, false);
	}

	public static void savePushStateOfAgreement(Context context, String version, boolean agreed) {
		get(context).edit().putBoolean(KEY_PUSH_AGREEMENT + version, agreed).commit();
	}

	/**
	 * The game of the last session; a game with no values when none is kept.
	 */
	public static Game getGameInfomation(Context context) {
		JSONObject json = readJSON(context, KEY_GAME);
		// A missing or unparseable value yields a Game built from an empty JSON object rather than
		// null.
		return new Game(json != null ? json : new JSONObject());
	}

	public static void saveGameInfomation(Context context, Game game) {
		get(context).edit().putString(KEY_GAME, game.toJSONObject().toString()).commit();
	}

	public static void enableUpdateStateFlag(Context context) {
		get(context).edit().putBoolean(KEY_UPDATE_STATE, true).commit();
	}

	public static void disableUpdateStateFlag(Context context) {
		get(context).edit().putBoolean(KEY_UPDATE_STATE, false).commit();
	}

	public static boolean getUpdateStateFlag(Context context) {
		return get(context).getBoolean(KEY_UPDATE_STATE, false);
	}

	public static String getUserKey(Context context, String userId) {
		return get(context).getString(KEY_USER_KEY + userId, null);
	}

	public static void saveUserKey(Context context, String userKey, String userId) {
		get(context).edit().putString(KEY_USER_KEY + userId, userKey).commit();
	}

	/**
	 * The master data document kept under name for the device's language, or null.
	 */
	public static String getJsonForCurrentLanguage(Context context, String name) {
		// The device's current language completes the key: name "items" on an English device reads
		// "json_items_en", so each language keeps its own copy.
		return get(context).getString(KEY_JSON + name + "_" + Locale.getDefault().getLanguage(), null);
	}

	public static void saveJsonForCurrentLanguage(Context context, String name, String json) {
		get(context).edit().putString(KEY_JSON + name + "_" + Locale.getDefault().getLanguage(), json).commit();
	}
}
