/*
 * Install reads a server enrollment object into flat fields and writes it back in the same shape
 * through toJSONObject. The copy constructor copies each field but shares the Game, Grade and
 * ItemOwnership references with its argument. hasAchievementStatus and hasGradeStatus record
 * whether those sections were present, so a round trip leaves out an absent section instead of
 * writing zeros.
 */
package com.garbevan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's enrollment in a game: the game, the user's achievement and grade status there and the
 * coins the user owns in it.
 */
public class Install implements JSONSerializable {
	private Game game;
	private boolean hasAchievementStatus;
	private int achievementPoint;
	private int achievementTotal;
	private boolean hasGradeStatus;
	private Grade grade;
	private int gradePoint;
	private ItemOwnership coinOwnership;

	/**
	 * Reads {"game":{...}, "achievement_status":{achievement_point, achievement_total},
	 * "grade_status":{"grade":{id, name, point}, grade_point}, "coin_ownership":{item_id, quantity}};
	 * every part is optional.
	 */
	public Install(JSONObject json) {
		JSONObject game = json.optJSONObject("game");
		if (game != null) this.game = new Game(game);
		JSONObject achievementStatus = json.optJSONObject("achievement_status");
		if (achievementStatus != null) {
			// The flag tells an absent status apart from one whose points are 0, and toJSONObject
			// relies on it to decide whether to write the section.
			hasAchievementStatus = true;
			achievementPoint = achievementStatus.optInt("achievement_point");
			achievementTotal = achievementStatus.optInt("achievement_total");
		}
		JSONObject gradeStatus = json.optJSONObject("grade_status");
		if (gradeStatus != null) {
			hasGradeStatus = true;
			// A grade_status without a grade still sets hasGradeStatus, leaving grade null; for
			// example {"grade_status":{"grade_point":30}} gives hasGradeStatus true, grade null
			// and gradePoint 30.
			JSONObject grade = gradeStatus.optJSONObject("grade");
			if (grade != null) this.grade = new Grade(grade);
			gradePoint = gradeStatus.optInt("grade_point");
		}
		JSONObject coin = json.optJSONObject("coin_ownership");
		if (coin != null) coinOwnership = new ItemOwnership(coin);
	}

	/**
	 * Shallow copy: game, grade and coinOwnership are the same objects as in arg, so a change to
	 * one shows in both.
	 */
	public Install(Install arg) {
		game = arg.game;
		hasAchievementStatus = arg.hasAchievementStatus;
		achievementPoint = arg.achievementPoint;
		achievementTotal = arg.achievementTotal;
		hasGradeStatus = arg.hasGradeStatus;
		grade = arg.grade;
		gradePoint = arg.gradePoint;
		coinOwnership = arg.coinOwnership;
	}

	public Game getGame() {
		return game;
	}
	public boolean hasAchievementStatus() {
		return hasAchievementStatus;
	}
	public int getAchievementPoint() {
		return achievementPoint;
	}
	public int getAchievementTotal() {
		return achievementTotal;
	}
	public boolean hasGradeStatus() {
		return hasGradeStatus;
	}
	public Grade getGrade() {
		return grade;
	}
	public int getGradePoint() {
		return gradePoint;
	}
	/**
	 * null when the enrollment carries no coins.
	 */
	public ItemOwnership getCoinOwnership() {
		return coinOwnership;
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject object = new JSONObject();
		try {
			if (game != null) object.put("game", game.toJSONObject());
			if (hasAchievementStatus) {
				JSONObject achievementStatus = new JSONObject();
				achievementStatus.put("achievement_point", achievementPoint);
				achievementStatus.put("achievement_total", achievementTotal);
				object.put("achievement_status", achievementStatus);
			}
			if (hasGradeStatus) {
				JSONObject gradeStatus = new JSONObject();
				// Written only when present, so the example above writes back as
				// {"grade_status":{"grade_point":30}}.
				if (grade != null) gradeStatus.put("grade", grade.toJSONObject());
				gradeStatus.put("grade_point", gradePoint);
				object.put("grade_status", gradeStatus);
			}
			if (coinOwnership != null) object.put("coin_ownership", coinOwnership.toJSONObject());
		} catch (JSONException e) {
			// If a put fails, the object filled so far is still returned.
			e.printStackTrace();
		}
		return object;
	}
}
