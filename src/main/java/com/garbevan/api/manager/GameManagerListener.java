package com.garbevan.api.manager;

import com.garbevan.Game;

import java.util.HashMap;

/**
 * Callbacks for GameManager requests. The master-data callbacks receive the raw reply text, which
 * is cached as it is.
 */
public interface GameManagerListener extends ManagerListener {

	public void onGameShowSuccess(Game game);

	/**
	 * @param revisionMap Integer revision per master-data name (achievements, leaderboards, items,
	 *                    categories, merchandises, lobbies, grades).
	 */
	public void onGameRevisionSuccess(HashMap revisionMap);

	public void onGameLobbiesSuccess(String json);

	public void onGameLeaderboardsSuccess(String json);

	public void onGameAchievementsSuccess(String json);

	public void onGameItemsSuccess(String json);

	public void onGameCategoriesSuccess(String json);

	public void onGameGradesSuccess(String json);

	public void onGameMerchandisesSuccess(String json);

}
