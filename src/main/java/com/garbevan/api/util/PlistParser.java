/*
 * Turns a bundled XML plist asset into org.json values and then into the game's model objects.
 * Each public getter calls parse on its own, so the asset is opened and read in full once per
 * call. getDicts takes one named array from the root dict and keeps only its dict entries. parse
 * finds the root value, and readValue walks it recursively: dict becomes JSONObject, array becomes
 * JSONArray, true and false become Boolean, integer becomes Long, real becomes Double, and every
 * other tag becomes its text.
 */
package com.garbevan.api.util;

import android.content.Context;
import android.util.Xml;

import com.garbevan.Achievement;
import com.garbevan.Grade;
import com.garbevan.Item;
import com.garbevan.ItemCategory;
import com.garbevan.Leaderboard;
import com.garbevan.Lobby;
import com.garbevan.Merchandise;
import com.garbevan.api.networklmpl.http.models.ItemCategoryModel;
import com.garbevan.api.networklmpl.http.models.ItemModel;
import com.garbevan.api.networklmpl.http.models.LeaderboardModel;
import com.garbevan.api.networklmpl.http.models.LobbyModel;
import com.garbevan.api.networklmpl.http.models.MerchandiseModel;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the offline master data from the XML plist bundled as an asset (PNOfflineSettings). Its
 * root dict holds the same lists as the server's master data ("achievements", "categories",
 * "grades", "items", "merchandises", "leaderboards", "lobbies") and the string "theme". A missing
 * or broken plist gives empty lists and an empty theme.
 */
public class PlistParser {

	public static List getLocalAchievements(Context context, String path) {
		List achievements = new ArrayList();
		for (JSONObject json : getDicts(context, path, "achievements")) {
			achievements.add(new Achievement(json));
		}
		return achievements;
	}

	public static List getLocalCategories(Context context, String path) {
		List categories = new ArrayList();
		for (JSONObject json : getDicts(context, path, "categories")) {
			categories.add(new ItemCategory(new ItemCategoryModel(json)));
		}
		return categories;
	}

	public static List getLocalGrades(Context context, String path) {
		List grades = new ArrayList();
		for (JSONObject json : getDicts(context, path, "grades")) {
			grades.add(new Grade(json));
		}
		return grades;
	}

	public static List getLocalItems(Context context, String path) {
		List items = new ArrayList();
		for (JSONObject json : getDicts(context, path, "items")) {
			items.add(new Item(new ItemModel(json)));
		}
		return items;
	}

	public static List getLocalMerchandis(Context context, String path) {
		List merchandises = new ArrayList();
		for (JSONObject json : getDicts(context, path, "merchandises")) {
			merchandises.add(new Merchandise(new MerchandiseModel(json)));
		}
		return merchandises;
	}

	public static List getLocalLeaderboards(Context context, String path) {
		List leaderboards = new ArrayList();
		for (JSONObject json : getDicts(context, path, "leaderboards")) {
			leaderboards.add(new Leaderboard(new LeaderboardModel(json)));
		}
		return leaderboards;
	}

	public static List<Lobby> getLocalLobbies(Context context, String path) {
		List<Lobby> lobbies = new ArrayList<Lobby>();
		for (JSONObject json : getDicts(context, path, "lobbies")) {
			lobbies.add(new Lobby(new LobbyModel(json)));
		}
		return lobbies;
	}

	/**
	 * Parses the whole asset again and passes "" as the fallback for a missing theme.
	 */
	public static String getLocalTheme(Context context, String path) {
		return JSONUtil.optString(parse(context, path), "theme", "");
	}

	private static List<JSONObject> getDicts(Context context, String path, String name) {
		List<JSONObject> dicts = new ArrayList<JSONObject>();
		// optJSONArray gives null when the list is missing or is not an array, which leaves the
		// loop with nothing to do.
		JSONArray array = parse(context, path).optJSONArray(name);
		for (int i = 0; array != null && i < array.length(); i++) {
			// Entries that are not dicts, such as a stray string, are skipped rather than failing
			// the whole list.
			JSONObject json = array.optJSONObject(i);
			if (json != null) {
				dicts.add(json);
			}
		}
		return dicts;
	}

	/**
	 * The plist's root dict as JSON, or an empty object.
	 */
	private static JSONObject parse(Context context, String path) {
		try {
			InputStream in = context.getAssets().open(path);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				while (parser.next() != XmlPullParser.END_DOCUMENT) {
					// The first start tag other than plist is taken as the root value, so a file
					// without the plist wrapper is read as well.
					if (parser.getEventType() == XmlPullParser.START_TAG && !parser.getName().equals("plist")) {
						Object root = readValue(parser);
						if (root instanceof JSONObject) {
							return (JSONObject) root;
						}
						// A root that is not a dict, such as a top-level array, ends the search
						// and falls through to the empty object.
						break;
					}
				}
			} finally {
				// Closes the asset stream even when reading throws.
				in.close();
			}
		} catch (Exception e) {
			// Any I/O, XML or number format error drops the whole file, not just the bad entry,
			// and is only logged.
			PNLog.e(LogFilter.MASTER, "Could not read " + path + ": " + e);
		}
		return new JSONObject();
	}

	/**
	 * Reads the value whose start tag the parser is on, and leaves the parser on its end tag.
	 */
	private static Object readValue(XmlPullParser parser) throws Exception {
		String tag = parser.getName();
		if (tag.equals("dict")) {
			JSONObject dict = new JSONObject();
			String key = null;
			// nextTag skips whitespace and stops on the dict's end tag; text other than whitespace
			// between entries makes it throw.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("key")) {
					// nextText leaves the parser on the key's end tag, so the next nextTag reaches
					// the value.
					key = parser.nextText();
				} else {
					// The value goes under the last key read; a repeated key overwrites the
					// earlier value.
					dict.put(key, readValue(parser));
				}
			}
			return dict;
		}
		if (tag.equals("array")) {
			JSONArray array = new JSONArray();
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				array.put(readValue(parser));
			}
			return array;
		}
		if (tag.equals("true") || tag.equals("false")) {
			// true and false are empty elements, so this only moves the parser to their end tag.
			parser.nextTag();
			return Boolean.valueOf(tag.equals("true"));
		}
		String text = parser.nextText();
		if (tag.equals("integer")) {
			// Whitespace around the number is trimmed: <integer> 42 </integer> gives 42 as a Long.
			return Long.valueOf(text.trim());
		}
		if (tag.equals("real")) {
			return Double.valueOf(text.trim());
		}
		// string and every other tag, date and data included, come back as raw text.
		return text;
	}
}
