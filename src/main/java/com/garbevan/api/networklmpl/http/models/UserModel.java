/*
 * Fills a user record from JSON through setJson, which both constructors share; the second
 * constructor also stores a public session string that the JSON does not supply. The has_* flags
 * record whether a key was present, because the paired value falls back to a default (is_guest
 * true, icon_used "default") that would look the same as a sent value. The nested enrollment,
 * twitter and facebook objects and the enrollments array are built only when present and non-null;
 * otherwise those fields stay null.
 */
package com.garbevan.api.networklmpl.http.models;

import com.garbevan.Install;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {

	public String publicSession;

	public int id = 0;
	public String username = null;
	public String email = null;
	public String fullname = null;
	public String birthdate = null;
	public String gender = null;
	public String country = null;
	public String city = null;
	public boolean has_icon_url = false;
	public String icon_url = null;
	public int friends_count = 0;

	public Install install = null;
	public TwitterModel twitter = null;
	public FacebookAccountModel facebookAccount = null;

	public boolean has_icon_used = false;
	public String icon_used = "default";
	public boolean has_is_guest = false;
	/**
	 * Defaults to guest, the same fallback optBoolean uses in setJson.
	 */
	public boolean is_guest = true;
	public boolean has_is_secured = false;
	public boolean is_secured = false;
	public boolean has_is_following = false;
	public boolean is_following = false;
	public boolean is_followed = false;
	public boolean is_blocking = false;

	public List installs = null;
	public int installs_count = 0;

	public UserModel(JSONObject json) throws JSONException {
		super();
		setJson(json);
	}

	public UserModel(String publicSession, JSONObject json) throws JSONException {
		super();
		this.publicSession = publicSession;
		setJson(json);
	}

	private void setJson(JSONObject json) throws JSONException {
		this.id = json.optInt("id", 0);
		this.username = json.optString("username", null);
		// The isNull guard leaves the field null when the JSON holds a null value, instead of
		// taking whatever optString would return for it.
		if (json.has("email") && !json.isNull("email")) this.email = json.optString("email", null);
		if (json.has("fullname") && !json.isNull("fullname")) this.fullname = json.optString("fullname", null);
		if (json.has("country") && !json.isNull("country")) this.country = json.optString("country", null);
		this.friends_count = json.optInt("friends_count", 0);

		this.has_icon_used = json.has("icon_used");
		this.icon_used = json.optString("icon_used", "default");

		this.has_icon_url = json.has("icon_url");
		// has_icon_url is true even when icon_url is JSON null, and icon_url then stays null, so
		// "sent as null" can be told apart from "not sent".
		if (this.has_icon_url && !json.isNull("icon_url")) this.icon_url = json.optString("icon_url", null);

		this.has_is_guest = json.has("is_guest");
		this.is_guest = json.optBoolean("is_guest", true);

		this.has_is_secured = json.has("is_secured");
		this.is_secured = json.optBoolean("is_secured", false);

		this.has_is_following = json.has("is_following");
		this.is_following = json.optBoolean("is_following", false);
		this.is_followed = json.optBoolean("is_followed", false);
		this.is_blocking = json.optBoolean("is_blocking", false);

		// Initialize their instances
		if (json.has("enrollment") && !json.isNull("enrollment")) {
			this.install = new Install(json.getJSONObject("enrollment"));
		}
		if (json.has("twitter") && !json.isNull("twitter")) {
			this.twitter = new TwitterModel(json.getJSONObject("twitter"));
		}
		if (json.has("facebook") && !json.isNull("facebook")) {
			this.facebookAccount = new FacebookAccountModel(json.getJSONObject("facebook"));
		}

		// A present array with a non-object item makes getJSONObject throw, which ends the whole
		// constructor with JSONException.
		if (json.has("enrollments") && !json.isNull("enrollments")) {
			JSONArray enrollments = json.getJSONArray("enrollments");
			this.installs = new ArrayList();
			for (int i = 0; i < enrollments.length(); i++) {
				this.installs.add(new Install(enrollments.getJSONObject(i)));
			}
		}
		// Read from its own key rather than from installs.size(), so the count can be nonzero
		// while installs is null.
		this.installs_count = json.optInt("enrollments_count", 0);
	}

}
