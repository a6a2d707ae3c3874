/*
 * Converts user and map data into org.json objects and reads fields from JSON replies. getUserJson
 * assembles a fixed profile shape with a nested enrollment object, and the overload taking extra
 * builds on it. hashToJson walks a HashMap and recursively turns nested maps, lists and string
 * arrays into JSON structures. The status checks read the same status key that buildDoJSONObject
 * sets to ok, and the optString helpers turn JSON null or missing entries into a fallback string.
 * JSONException is caught and printed rather than thrown, so callers can receive partly filled
 * objects.
 */
package com.garbevan.api.util;

import com.garbevan.User;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static List asStringList(JSONArray array) {
		return new JSONArrayList(array);
	}

	/**
	 * The status is preset to ok, so isStatusOK on the returned object is true until a caller
	 * changes it.
	 */
	public static JSONObject buildDoJSONObject(String method) throws JSONException {
		JSONObject root = new JSONObject();
		root.put("do", method);
		root.put("status", "ok");
		return root;
	}

	/**
	 * Every top-level key is written, with is_following fixed to false and enrollment present even
	 * when empty; the grade and achievement parts are added only when their conditions hold.
	 */
	public static JSONObject getUserJson(User user) {
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("username", user.getUsername());
			result.put("id", user.getUserId());
			result.put("country", user.getCountryCode());
			result.put("icon_url", user.getIconUrl());
			result.put("is_guest", user.isGuest());
			result.put("is_secured", user.isSecured());
			result.put("is_following", false);

			JSONObject enroll = new JSONObject();
			// enrollments
			if (user.isGradeEnabled()) {
				// The grade point is written twice, once inside grade and once directly under
				// grade_status.
				JSONObject grade = new JSONObject();
				JSONObject gradeStatus = new JSONObject();
				grade.put("id", user.getGradeId());
				grade.put("name", user.getGradeName());
				grade.put("point", user.getGradePoint());

				gradeStatus.put("grade_point", user.getGradePoint());
				gradeStatus.put("grade", grade);
				enroll.put("grade_status", gradeStatus);
			}
			// A user whose achievement total is 0 gets no achievement_status key, whatever the
			// point value.
			if (user.getAchievementTotal() != 0) {
				JSONObject achievementStatus = new JSONObject();
				achievementStatus.put("achievement_point", user.getAchievementPoint());
				achievementStatus.put("achievement_total", user.getAchievementTotal());
				enroll.put("achievement_status", achievementStatus);
			}
			result.put("enrollment", enroll);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Relies on the base overload returning a non-null object, which holds because that object is
	 * created before any put can fail.
	 */
	public static JSONObject getUserJson(User user, String extra) {
		JSONObject result = getUserJson(user);
		try {
			result.put("extra", extra);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	public static JSONObject hashToJson(HashMap map) {
		// The constructor copies every entry first, and the loop then replaces only values that
		// need conversion, so scalar values keep what the constructor stored. Keys are cast to
		// String, so the map is expected to have only String keys.
		JSONObject result = new JSONObject(map);
		for (Object key : map.keySet()) {
			// Put string array such as "['str1', 'str2', ..., 'strN']" as a nested list
			final Object object = map.get(key);
			if (object instanceof String ||
					object instanceof Integer ||
					object instanceof Boolean ||
					object instanceof Character ||
					object instanceof Byte ||
					object instanceof Long ||
					object instanceof Float ||
					object instanceof Double) {
				// ignore these objects
				continue;
			}
			// Example: a value of String[] {"a","b"} under tags ends up as the JSON array
			// ["a","b"] under tags.
			if (object instanceof String[]) {
				final String[] strings = (String[])object;
				JSONArray jsonArray = new JSONArray();
				try {
					for (int i = 0; i < strings.length; i++) {
						jsonArray.put(i, strings[i]);
					}
					result.remove((String)key);
					result.put((String)key, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (object instanceof List) {
				try {
					final List list = (List)object;
					final JSONArray jsonArray = new JSONArray();
					if (list != null) {
						if (list.size() > 0) {
							for (int i = 0; i < list.size(); i++) {
								final Object item = list.get(i);
								// Nested HashMaps inside a list are converted recursively; every
								// other item is stored as it is.
								if (item instanceof HashMap) {
									jsonArray.put(hashToJson((HashMap)item));
								} else {
									jsonArray.put(item);
								}
							}
						}
					}
					result.put((String)key, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (object instanceof JSONArray) {
				try {
					final JSONArray jsonArray = (JSONArray)object;
					result.put((String)key, jsonArray);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (object instanceof JSONObject) {
				try {
					final JSONObject jsonObject = (JSONObject)object;
					result.put((String)key, jsonObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (object instanceof Object) {
				try {
					final HashMap hashObject = (HashMap)object;
					final JSONObject json = hashToJson(hashObject);
					result.remove((String)key);
					result.put((String)key, json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static boolean isMaintenance(JSONObject json) {
		// A missing status falls back to error, so such a reply counts as neither maintenance nor
		// ok.
		final String status = json.optString("status", "error");
		return status.equals("maintenance");
	}

	public static boolean isStatusOK(JSONObject json) {
		final String status = json.optString("status", "error");
		return status.equals("ok");
	}

	public static String optString(JSONArray jsonArray, int index) {
		return optString(jsonArray, index, "");
	}

	public static String optString(JSONArray jsonArray, int index, String fallback) {
		Object opt = jsonArray.opt(index);
		// JSONObject.NULL.equals is true both for a JSON null and for a missing index, so both
		// return the fallback; other values are stringified, e.g. the number 42 becomes "42".
		if (JSONObject.NULL.equals(opt)) {
			return fallback;
		}
		return opt instanceof String ? (String) opt : opt.toString();
	}

	public static String optString(JSONObject jsonObject, String key) {
		return optString(jsonObject, key, "");
	}

	public static String optString(JSONObject jsonObject, String key, String fallback) {
		// Same rule as the array version, looked up by key.
		Object opt = jsonObject.opt(key);
		if (JSONObject.NULL.equals(opt)) {
			return fallback;
		}
		return opt instanceof String ? (String) opt : opt.toString();
	}

}
