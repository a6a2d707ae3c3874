package com.garbevan;

import static com.garbevan.SignedInPlayer.server;
import static com.garbevan.SignedInPlayer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garbevan.api.db.LocalLeaderboardDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Scores posted in each format are kept on the phone and uploaded by the queue to the
 * stand-in server, and ranks and scores are read back from it.
 */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobTest {
	/** What the SDK hands back: scores and errors, in order. */
	final List<Object> got = new ArrayList<Object>();

	final Garbevan.PostScoreListener posted = new Garbevan.PostScoreListener() {
		public void onSuccess(long score) { got.add(score); }
		public void onFailure(GarbevanError error) { got.add(error); }
	};

	@Test
	public void scoresAreKeptUploadedAndReadBack() throws Exception {
		SignedInPlayer.startAsGuest();
		GarbevanController garbevan = GarbevanController.getInstance();

		// a guest's score stays on the phone until the player has a name
		assertEquals(120, garbevan.postScore(120, 1, false, posted));
		assertEquals(Arrays.asList(120L), got);
		assertEquals(0, server("/leaderboard/latests?leaderboards=1").getJSONArray("scores").length());
		SignedInPlayer.register("ace");
		waitFor(() -> serverScore(1) == 120);

		// kept locally at once, then uploaded; a lower one keeps the high score
		got.clear();
		assertEquals(150, garbevan.postScore(150, 1, false, posted));
		waitFor(() -> got.contains(150L) && serverScore(1) == 150);
		assertEquals(150, garbevan.postScore(130, 1, false, posted));
		assertEquals(-1, garbevan.postScore(10, 99, false, posted));
		assertEquals("leaderboard_notfound", ((GarbevanError) got.get(got.size() - 1)).subcode);

		// the facade's formats go up as whole numbers and come back in their units
		Garbevan.postFloatScore(12.34f, 2, new Garbevan.PostFloatScoreListener() {
			public void onSuccess(float score) { got.add(score); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		Garbevan.postTimeScore(83.5, 3, new Garbevan.PostTimeScoreListener() {
			public void onSuccess(double seconds) { got.add(seconds); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		Garbevan.postMoneyScore(500, 4, new Garbevan.PostMoneyScoreListener() {
			public void onSuccess(long amount) { got.add(amount); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		Garbevan.postFloatMoneyScore(9.99, 5, new Garbevan.PostFloatMoneyScoreListener() {
			public void onSuccess(double amount) { got.add(amount); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		waitFor(() -> got.containsAll(Arrays.asList(12.34f, 83.5, 500L, 9.99)));
		waitFor(() -> serverScore(2) == 1234 && serverScore(3) == 8350 && serverScore(4) == 500 && serverScore(5) == 999);

		// rank, ranks on all leaderboards, scores, latest scores
		got.clear();
		garbevan.fetchRankOnLeaderboard(1, new Garbevan.FetchRankOnLeaderboardListener() {
			public void onSuccess(Rank rank) { got.add(rank.getUser().getUsername() + ":" + rank.getScore()); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		waitFor(() -> got.size() == 1);
		garbevan.fetchAllLeaderboardsRank(new Garbevan.FetchRankOnAllLeaderboardListener() {
			public void onSuccess(List ranks) { got.add(ranks.size()); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		waitFor(() -> got.size() == 2);
		garbevan.fetchScoresOnLeaderboard(3, "forever", 0, 10, new Garbevan.FetchScoresOnLeaderboardListener() {
			public void onSuccess(List ranks) { got.add(((Rank) ranks.get(0)).getUser().getUsername()); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		waitFor(() -> got.size() == 3);
		garbevan.fetchLatestLeaderboardsScore(Arrays.asList(1, 4), new Garbevan.FetchLatestLeaderboardsScoreListener() {
			public void onSuccess(List ranks) { got.add(((Rank) ranks.get(1)).getScore()); }
			public void onFailure(GarbevanError error) { got.add(error); }
		});
		waitFor(() -> got.size() == 4);
		assertEquals(Arrays.asList("ace:150", 5, "ace", 500L), got);

		// a failed upload ends the queue's run; the next post sends what is still unsent
		String endpoint = InternalSettings.mEndpointBase;
		InternalSettings.mEndpointBase = "http://" + StandIn.HOST + ":9/api";
		got.clear();
		garbevan.postScore(200, 1, false, posted);
		waitFor(() -> got.size() == 1 && got.get(0) instanceof GarbevanError);
		InternalSettings.mEndpointBase = endpoint;
		garbevan.postScore(210, 1, false, posted);
		waitFor(() -> serverScore(1) == 210 && got.contains(210L));
		assertNull(LocalLeaderboardDB.getInstance().getUnsentDailyHighscore(garbevan.getCurrentUser().getUserId()));

		// a delta adds to the kept score on the phone, and the server gets each delta once
		got.clear();
		assertEquals(215, garbevan.postScore(5, 1, true, posted));
		assertEquals(220, garbevan.postScore(5, 1, true, posted));
		waitFor(() -> serverScore(1) == 220 && got.contains(220L));
	}

	private static long serverScore(int leaderboardId) throws Exception {
		JSONArray scores = server("/leaderboard/latests?leaderboards=" + leaderboardId).getJSONArray("scores");
		return scores.length() == 0 ? -1 : scores.getJSONObject(0).getLong("score");
	}
}
