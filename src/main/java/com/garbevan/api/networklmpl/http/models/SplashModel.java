/*
 * Maps one splash JSON object onto public fields, and splashModelsFromArray turns a JSON array
 * into a list of them. id, game_id and display_limit are optional and fall back to -1, and the two
 * flags fall back to false. start_at, end_at, image_url, link_url and text are required, so
 * getString throws JSONException when any of them is missing.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashModel {

	private static final String FIELD_NAME_FOR_ID = "id";
	private static final String FIELD_NAME_FOR_GAME_ID = "game_id";
	private static final String FIELD_NAME_FOR_DISPLAY_LIMIT = "display_limit";
	private static final String FIELD_NAME_FOR_START_AT = "start_at";
	private static final String FIELD_NAME_FOR_END_AT = "end_at";
	private static final String FIELD_NAME_FOR_IMAGE_URL = "image_url";
	private static final String FIELD_NAME_FOR_LINK_URL = "link_url";
	private static final String FIELD_NAME_FOR_TEXT = "text";
	private static final String FIELD_NAME_FOR_IS_DEBUG = "is_debug";
	private static final String FIELD_NAME_FOR_IS_SUBMARINE = "is_submarine";

	public int id;
	public int game_id;
	public int display_limit;
	public String start_at;
	public String end_at;
	public String image_url;
	public String link_url;
	public String text;
	public boolean is_debug;
	public boolean is_submarine;

	public SplashModel(JSONObject json) throws JSONException {
		super();

		// has() checks only presence, so a key that is present but holds a value getInt cannot
		// convert still throws.
		this.id = json.has(FIELD_NAME_FOR_ID) ? json.getInt(FIELD_NAME_FOR_ID) : -1;
		this.game_id = json.has(FIELD_NAME_FOR_GAME_ID) ? json.getInt(FIELD_NAME_FOR_GAME_ID) : -1;
		this.display_limit = json.has(FIELD_NAME_FOR_DISPLAY_LIMIT) ? json.getInt(FIELD_NAME_FOR_DISPLAY_LIMIT) : -1;
		this.start_at = json.getString(FIELD_NAME_FOR_START_AT);
		this.end_at = json.getString(FIELD_NAME_FOR_END_AT);
		this.image_url = json.getString(FIELD_NAME_FOR_IMAGE_URL);
		this.link_url = json.getString(FIELD_NAME_FOR_LINK_URL);
		// The text "null" is turned into a real null here, so callers only need to test link_url
		// against null.
		if (this.link_url != null && this.link_url.equals("null")) {
			this.link_url = null;
		}
		this.text = json.getString(FIELD_NAME_FOR_TEXT);
		this.is_debug = json.has(FIELD_NAME_FOR_IS_DEBUG) ? json.getBoolean(FIELD_NAME_FOR_IS_DEBUG) : false;
		this.is_submarine = json.has(FIELD_NAME_FOR_IS_SUBMARINE) ? json.getBoolean(FIELD_NAME_FOR_IS_SUBMARINE) : false;

	}

	/**
	 * Elements that throw JSONException are logged and skipped, so the list can be shorter than
	 * the array. For example, a three-element array whose second entry lacks text yields two
	 * models, and an empty array yields an empty list.
	 */
	public static List splashModelsFromArray(JSONArray array) {
		List<SplashModel> items = new ArrayList<SplashModel>();
		for (int i = 0, l = array.length(); i < l; i++) {
			try {
				items.add(new SplashModel(array.getJSONObject(i)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return items;
	}

}
