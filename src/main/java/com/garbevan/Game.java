/*
 * Builds a game record from a server JSON object, keeping each string or null when the key is
 * absent, and turning the features and followees arrays into Feature and User lists. toJSONObject
 * writes the same keys back and always puts features in object form, so its output can be read
 * again by the constructor. The setters replace the manifest URL and the followee list in place.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Value object of a game on the server: its identity, latest version, market and web UI manifest
 * URLs, the features it uses and, from /game/show, the current user's followees who play it.
 */
public class Game implements JSONSerializable {
	private String id;
	private String name;
	private String iconUrl;
	private String version;
	private String marketUrl;
	private String manifestUrl;
	private String backgroundImageUrl;
	/** Feature list; each is written as {"key": ...}, a plain string is read too. */
	private List features = new ArrayList();
	/** Users; empty unless the reply lists "followees". */
	private List followees = new ArrayList();

	public Game(JSONObject json) {
		id = JSONUtil.optString(json, "id", null);
		name = JSONUtil.optString(json, "name", null);
		iconUrl = JSONUtil.optString(json, "icon_url", null);
		version = JSONUtil.optString(json, "version", null);
		marketUrl = JSONUtil.optString(json, "market_url", null);
		manifestUrl = JSONUtil.optString(json, "manifest_url", null);
		backgroundImageUrl = JSONUtil.optString(json, "background_image_url", null);
		JSONArray array = json.optJSONArray("features");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject one = array.optJSONObject(i);
				// Accepts both shapes. For ["match", {"key":"item"}], element 0 is not an object
				// and is read as the string "match", while element 1 gives "item". An entry with
				// no key gives null and is dropped.
				String key = one != null ? JSONUtil.optString(one, "key", null) : JSONUtil.optString(array, i, null);
				if (key != null) features.add(new Feature(key));
			}
		}
		array = json.optJSONArray("followees");
		if (array != null) {
			for (int i = 0; i < array.length(); i++) {
				try {
					// getJSONObject throws for an entry that is not an object. That entry is
					// logged and skipped, and later entries are still read.
					followees.add(new User(new UserModel(array.getJSONObject(i))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getGameId() {
		return id;
	}
	public String getGameTitle() {
		return name;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public String getVersion() {
		return version;
	}
	public String getMarketURL() {
		return marketUrl;
	}
	public String getManifestUrl() {
		return manifestUrl;
	}
	public void setManifestURL(String manifestUrl) {
		this.manifestUrl = manifestUrl;
	}
	public String getBackgroundImageUrl() {
		return backgroundImageUrl;
	}
	public List getFeatures() {
		return features;
	}
	public List getFollowees() {
		return followees;
	}
	/**
	 * Stores the given list itself, not a copy. toJSONObject casts every element to User, so the
	 * list must hold only User objects.
	 */
	public void setFollowees(List followees) {
		this.followees = followees;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			object.put("id", id);
			object.put("name", name);
			object.put("icon_url", iconUrl);
			object.put("version", version);
			object.put("market_url", marketUrl);
			object.put("manifest_url", manifestUrl);
			object.put("background_image_url", backgroundImageUrl);
			JSONArray array = new JSONArray();
			for (Object one : features) {
				// Each feature is written as {"key": ...} even if it was read as a plain string.
				array.put(new JSONObject().put("key", ((Feature) one).getKey()));
			}
			object.put("features", array);
			array = new JSONArray();
			for (Object one : followees) {
				array.put(((User) one).toJSONObject());
			}
			object.put("followees", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
}
