/*
 * Builds a room from JSON, falling back to the matching ROOM_DEFAULT_* constant for each absent
 * scalar key, and parses the memberships array into MembershipModel objects. memberships stays
 * null when that key is absent or null, and lobby_id then keeps its int default of 0. minVersion
 * and maxVersion are not read from the JSON here.
 */
package com.garbevan.api.networklmpl.http.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomModel {

	public static final String ROOM_DEFAULT_ID = "";
	public static final int ROOM_DEFAULT_MAX_MEMBERS = -1;
	public static final boolean ROOM_DEFAULT_IS_PUBLIC = false;
	public static final boolean ROOM_DEFAULT_IS_PAIRING_REQUESTED = false;
	public static final String ROOM_DEFAULT_NAME = "";
	/**
	 * Rooms default to locked, so a response without is_locked is treated as a locked room.
	 */
	public static final boolean ROOM_DEFAULT_IS_LOCKED = true;

	public String id = RoomModel.ROOM_DEFAULT_ID;
	public int max_members = RoomModel.ROOM_DEFAULT_MAX_MEMBERS;
	public boolean is_public = RoomModel.ROOM_DEFAULT_IS_PUBLIC;
	public boolean is_pairing_requested = RoomModel.ROOM_DEFAULT_IS_PAIRING_REQUESTED;
	public String name = RoomModel.ROOM_DEFAULT_NAME;
	public List memberships = null;

	public int minVersion;
	public int maxVersion;
	public boolean is_locked = RoomModel.ROOM_DEFAULT_IS_LOCKED;
	
	public int lobby_id;
	
	public RoomModel(JSONObject json) throws JSONException {
		super();

		this.id = json.optString("id", RoomModel.ROOM_DEFAULT_ID);
		this.max_members = json.optInt("max_members", RoomModel.ROOM_DEFAULT_MAX_MEMBERS);
		this.is_public = json.optBoolean("is_public", RoomModel.ROOM_DEFAULT_IS_PUBLIC);
		this.is_pairing_requested = json.optBoolean("is_pairing_requested", RoomModel.ROOM_DEFAULT_IS_PAIRING_REQUESTED);
		this.name = json.optString("name", RoomModel.ROOM_DEFAULT_NAME);

		if (!json.isNull("memberships") && json.has("memberships")) {
			this.memberships = new ArrayList(0);
			// getJSONArray throws JSONException if the value is not an array, and getJSONObject
			// does the same for a non-object element; either exception leaves the constructor.
			JSONArray memberships = json.getJSONArray("memberships");
			for (int i = 0; i < memberships.length(); i++) {
				this.memberships.add(new MembershipModel(memberships.getJSONObject(i)));
			}
		}
		
		if (!json.isNull("lobby_id") && json.has("lobby_id")) {
			// Only assigned when present and non-null; otherwise lobby_id stays 0.
			this.lobby_id = json.optInt("lobby_id");
		}

		this.is_locked = json.optBoolean("is_locked", RoomModel.ROOM_DEFAULT_IS_LOCKED);
	
	}

}
