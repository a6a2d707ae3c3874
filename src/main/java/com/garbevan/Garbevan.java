package com.garbevan;

import com.garbevan.api.networklmpl.http.ScreenURLs;
import com.garbevan.api.networklmpl.http.HttpFailureException;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry points for a game, and the listeners through which it reports results. Every
 * call needs the controller a GarbevanActivity starts; without one the call fails softly.
 */
public final class Garbevan {

	private Garbevan() {}

	public interface PostScoreListener {
		public void onSuccess(long score);
		public void onFailure(GarbevanError error);
	}

	public interface PostFloatScoreListener {
		public void onSuccess(float score);
		public void onFailure(GarbevanError error);
	}

	/** Receives the posted time in seconds. */
	public interface PostTimeScoreListener {
		public void onSuccess(double seconds);
		public void onFailure(GarbevanError error);
	}

	public interface PostMoneyScoreListener {
		public void onSuccess(long amount);
		public void onFailure(GarbevanError error);
	}

	public interface PostFloatMoneyScoreListener {
		public void onSuccess(double amount);
		public void onFailure(GarbevanError error);
	}

	public interface FetchRankOnLeaderboardListener {
		public void onSuccess(Rank rank);
		public void onFailure(GarbevanError error);
	}

	/** Receives a List of Rank. */
	public interface FetchRankOnAllLeaderboardListener {
		public void onSuccess(List ranks);
		public void onFailure(GarbevanError error);
	}

	/** Receives a List of Rank. */
	public interface FetchScoresOnLeaderboardListener {
		public void onSuccess(List ranks);
		public void onFailure(GarbevanError error);
	}

	/** Receives a List of Rank. */
	public interface FetchLatestLeaderboardsScoreListener {
		public void onSuccess(List ranks);
		public void onFailure(GarbevanError error);
	}

	/** Receives a List of ItemOwnership. */
	public interface AcquireItemListener {
		public void onSuccess(List ownerships);
		public void onFailure(GarbevanError error);
	}

	/** Receives a List of ItemOwnership. */
	public interface ConsumeItemListener {
		public void onSuccess(List ownerships);
		public void onFailure(GarbevanError error);
	}

	public interface GetQuantityOfItemListener {
		public void onSuccess(ItemOwnership ownership);
		public void onFailure(GarbevanError error);
	}

	public interface PurchaseProductListener {
		public void onSuccess();
		public void onFailure(GarbevanError error);
	}

	public interface PostTweetListener {
		public void onSuccess();
		public void onFailure(GarbevanError error);
	}

	public interface FollowUserListener {
		public void onSuccess();
		public void onFailure(GarbevanError error);
	}

	public interface PostToFacebookWallListener {
		public void onSuccess(String response);
		public void onFailure(HttpFailureException e);
	}

	public interface RequestToFacebookListener {
		public void onSuccess(String json);
		public void onFailure(HttpFailureException e);
	}

	/**
	 * Unlocks the achievement for the current user; does nothing without a controller.
	 */
	public static void unlockAchievement(int achievementId) {
		GarbevanController controller = GarbevanController.getInstance();
		if (controller == null) {
			return;
		}
		List achievements = new ArrayList();
		achievements.add(Integer.valueOf(achievementId));
		controller.unlockAchievements(achievements);
	}

	/**
	 * Opens the dashboard at its achievements page. Without a controller the delegate gets a null
	 * URL; GarbevanActivity then says that the user is not signed in.
	 */
	public static void launchDashboardWithAchievementsView(LaunchDashboardDelegate delegate) {
		String url = GarbevanController.getInstance() == null ? null : ScreenURLs.getAchievementsScreenURL();
		delegate.launchDashboardDelegate(url);
	}

	/**
	 * Posts a decimal score; the leaderboard's format (decimal_1/2/3) tells how many decimals it keeps.
	 */
	public static long postFloatScore(float score, int leaderboardId, PostFloatScoreListener listener) {
		Leaderboard leaderboard = findLeaderboard(leaderboardId);
		if (leaderboard == null) {
			if (listener != null) listener.onFailure(lookupError());
			return -1;
		}
		LeaderboardFormat format = leaderboard.getFormat();
		return GarbevanController.getInstance().postScore(toLongScore(score, format), leaderboardId, false,
				listener == null ? null : new FloatScoreListener(listener, format));
	}

	/**
	 * Posts an elapsed time in seconds; the leaderboard's format (time_min/sec/centisec) tells the
	 * unit it keeps.
	 */
	public static long postTimeScore(double seconds, int leaderboardId, PostTimeScoreListener listener) {
		Leaderboard leaderboard = findLeaderboard(leaderboardId);
		if (leaderboard == null) {
			if (listener != null) listener.onFailure(lookupError());
			return -1;
		}
		LeaderboardFormat format = leaderboard.getFormat();
		return GarbevanController.getInstance().postScore(toLongScore(seconds, format), leaderboardId, false,
				listener == null ? null : new TimeScoreListener(listener, format));
	}

	/**
	 * Posts a whole amount of money.
	 */
	public static long postMoneyScore(long amount, int leaderboardId, PostMoneyScoreListener listener) {
		GarbevanController controller = GarbevanController.getInstance();
		if (controller == null) {
			if (listener != null) listener.onFailure(GarbevanError.getNotLoggedInError());
			return -1;
		}
		return controller.postScore(amount, leaderboardId, false,
				listener == null ? null : new MoneyScoreListener(listener));
	}

	/**
	 * Posts an amount of money, with cents when the leaderboard's format is money_decimal_2.
	 */
	public static long postFloatMoneyScore(double amount, int leaderboardId, PostFloatMoneyScoreListener listener) {
		Leaderboard leaderboard = findLeaderboard(leaderboardId);
		if (leaderboard == null) {
			if (listener != null) listener.onFailure(lookupError());
			return -1;
		}
		LeaderboardFormat format = leaderboard.getFormat();
		return GarbevanController.getInstance().postScore(toLongScore(amount, format), leaderboardId, false,
				listener == null ? null : new PostFloatMoneyScoreAdapter(listener, format));
	}

	/**
	 * The leaderboard of the master data; null without a controller or for an unknown id.
	 */
	private static Leaderboard findLeaderboard(int leaderboardId) {
		GarbevanController controller = GarbevanController.getInstance();
		return controller == null ? null : controller.getLeaderboard(leaderboardId);
	}

	/**
	 * Why findLeaderboard gave null.
	 */
	private static GarbevanError lookupError() {
		if (GarbevanController.getInstance() == null) {
			return GarbevanError.getNotLoggedInError();
		}
		return new GarbevanError(null, -1, "invalid_parameter", "leaderboard_notfound", "Leaderboard is not found");
	}

	/**
	 * The stored whole number of a score in the unit its format names: tenths to thousandths,
	 * minutes, seconds or hundredths of a second, cents.
	 */
	private static long toLongScore(double value, LeaderboardFormat format) {
		switch (format) {
		case LeaderboardFormatFloat1:
			return Math.round(value * 10);
		case LeaderboardFormatFloat2:
		case LeaderboardFormatElaspedTimeToTheHunsredthOfASecond:
		case LeaderboardFormatMoneyTwoDecimals:
			return Math.round(value * 100);
		case LeaderboardFormatFloat3:
			return Math.round(value * 1000);
		case LeaderboardFormatElaspedTimeToMinute:
			return Math.round(value / 60);
		default:
			return Math.round(value);
		}
	}
}
