package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.Leaderboard;
import com.garbevan.LeaderboardFormat;
import com.garbevan.Rank;
import com.garbevan.api.db.LocalLeaderboardDB;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.GarbevanTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts scores and reads ranks and scores of leaderboards. A score is kept as a whole number in
 * the unit its LeaderboardFormat names; the converters here turn it back into that unit.
 */
public class LeaderboardManager {

	/**
	 * Reads the scores of one leaderboard. Null strings and negative numbers are not sent.
	 *
	 * @param period such as "forever"
	 * @param among whose scores to read, such as followees
	 * @param user the user whose neighbourhood to read
	 */
	public void scores(int leaderboardId, String period, String among, int offset, int limit, String user, LeaderboardManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("leaderboard", String.valueOf(leaderboardId)));
		addIfSet(params, "period", period);
		addIfSet(params, "among", among);
		if (offset >= 0) {
			params.add(new BasicNameValuePair("offset", String.valueOf(offset)));
		}
		if (limit > 0) {
			params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		}
		addIfSet(params, "user", user);
		new LeaderboardTask(http(), "/leaderboard/scores", listener, false).execute(params);
	}

	/**
	 * Stores the score locally and queues its upload; the upload queue sends it through post.
	 *
	 * @return the score the local store now holds for the current user.
	 */
	public long postScore(long score, int leaderboardId, boolean isDelta, LeaderboardManagerListener listener) {
		int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
		return LocalLeaderboardDB.getInstance().postScore(score, leaderboardId, userId, isDelta, listener);
	}

	/**
	 * Sends a score to the server now.
	 *
	 * @param isDelta true when the score is added to the current one.
	 */
	public void post(long score, int leaderboardId, boolean isDelta, LeaderboardManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("leaderboard", String.valueOf(leaderboardId)));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		params.add(new BasicNameValuePair("delta", isDelta ? "true" : "false"));
		new LeaderboardTask(http(), "/leaderboard/post", listener, true).execute(params);
	}

	/**
	 * Reads the rank of a user on each of the leaderboards.
	 *
	 * @param leaderboardIds comma-separated ids
	 * @param username whose ranks to read
	 */
	public void ranks(String leaderboardIds, String username, String period, String among, LeaderboardManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("leaderboards", leaderboardIds));
		addIfSet(params, "user", username);
		addIfSet(params, "period", period);
		addIfSet(params, "among", among);
		new LeaderboardTask(http(), "/leaderboard/ranks", listener, false).execute(params);
	}

	/**
	 * Reads the latest score of the current user on each of the leaderboards.
	 *
	 * @param leaderboardIds comma-separated ids
	 */
	public void latests(String leaderboardIds, LeaderboardManagerListener listener) {
		List params = sessionParams();
		params.add(new BasicNameValuePair("leaderboards", leaderboardIds));
		new LeaderboardTask(http(), "/leaderboard/latests", listener, false).execute(params);
	}

	/**
	 * Joins the ids with the separator. Elements may be Leaderboard objects or ids.
	 */
	public static String getLeaderboardIdsString(String separator, List leaderboards) {
		StringBuilder ids = new StringBuilder();
		for (Iterator iter = leaderboards.iterator(); iter.hasNext();) {
			Object one = iter.next();
			ids.append(one instanceof Leaderboard ? ((Leaderboard) one).getLeaderboardId() : one);
			if (iter.hasNext()) {
				ids.append(separator);
			}
		}
		return ids.toString();
	}

	public static String getAllLeaderboardIdsString(String separator) {
		return getLeaderboardIdsString(separator, new LeaderboardIdList(MasterManager.getInstance().getLeaderboards()));
	}

	/**
	 * decimal_1/2/3 keep tenths, hundredths and thousandths.
	 */
	public static float toFloatScore(long score, LeaderboardFormat format) {
		return (float) score / unitsPerWhole(format);
	}

	/**
	 * @return seconds; time_min keeps minutes, time_sec seconds and time_centisec hundredths.
	 */
	public static double toTimeScore(long score, LeaderboardFormat format) {
		if (format == LeaderboardFormat.LeaderboardFormatElaspedTimeToMinute) {
			return score * 60.0;
		}
		return (double) score / unitsPerWhole(format);
	}

	/**
	 * money_decimal_2 keeps cents.
	 */
	public static double toFloatMoneyScore(long score, LeaderboardFormat format) {
		return (double) score / unitsPerWhole(format);
	}

	private static int unitsPerWhole(LeaderboardFormat format) {
		if (format == LeaderboardFormat.LeaderboardFormatFloat1) {
			return 10;
		} else if (format == LeaderboardFormat.LeaderboardFormatFloat2
				|| format == LeaderboardFormat.LeaderboardFormatElaspedTimeToTheHunsredthOfASecond
				|| format == LeaderboardFormat.LeaderboardFormatMoneyTwoDecimals) {
			return 100;
		} else if (format == LeaderboardFormat.LeaderboardFormatFloat3) {
			return 1000;
		}
		return 1;
	}

	private static HTTPService http() {
		return GarbevanController.getInstance().getHttpService();
	}

	private static List sessionParams() {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		return params;
	}

	private static void addIfSet(List params, String name, String value) {
		if (value != null) {
			params.add(new BasicNameValuePair(name, value));
		}
	}

	/**
	 * Hands each reply to the callback of its path: "rank" for a post, otherwise the list under
	 * "ranks" or "scores".
	 */
	private static final class LeaderboardTask extends GarbevanTask {

		LeaderboardTask(HTTPService httpService, String api, LeaderboardManagerListener listener, boolean isPOST) {
			super(httpService, api, listener, isPOST);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			LeaderboardManagerListener listener = (LeaderboardManagerListener) mListener;
			if (mApi.equals("/leaderboard/post")) {
				listener.onLeaderboardPostSuccess(new Rank(json.getJSONObject("rank")));
				return;
			}
			boolean isRanks = mApi.equals("/leaderboard/ranks");
			JSONArray array = json.getJSONArray(isRanks ? "ranks" : "scores");
			List ranks = new ArrayList(array.length());
			for (int i = 0; i < array.length(); i++) {
				ranks.add(new Rank(array.getJSONObject(i)));
			}
			if (isRanks) {
				listener.onLeaderboardRankSuccess(ranks);
			} else if (mApi.equals("/leaderboard/latests")) {
				listener.onLeaderboardLatestsSuccess(ranks);
			} else {
				listener.onLeaderboardScoreSuccess(ranks);
			}
		}
	}

}
