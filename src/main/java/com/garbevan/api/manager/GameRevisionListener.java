/*
 * Compares the server's revision numbers with the manager's local ones. It starts a sync for each
 * out-of-date section that belongs to a feature the current game has. The sync listener gets
 * onSuccess once every feature has been checked, onFailure with the error on a server error, and
 * onFailure(null) on an exception. onSuccess is sent as soon as the sync calls return.
 */
package com.garbevan.api.manager;

import com.garbevan.Feature;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;
import java.util.List;

final class GameRevisionListener extends NullGameManagerListener {

	private final MasterManager.syncServerListener listener;
	final MasterManager manager;

	GameRevisionListener(MasterManager masterManager,
			MasterManager.syncServerListener syncServerlistener) {
		this.manager = masterManager;
		this.listener = syncServerlistener;
	}

	@Override
	public final void onFailure(GarbevanError error) {
		listener.onFailure(error);
	}

	// An unreachable server ends the sync as a failure too, so the sync thread waiting on it goes on.
	@Override
	public final void onException(Exception e) {
		listener.onFailure(null);
	}

	@Override
	public final void onGameRevisionSuccess(HashMap revisionMap) {

		GarbevanController controller = GarbevanController.getInstance();
		List features = controller.getCurrentGame().getFeatures();

		// A null or empty feature list skips every sync and goes straight to onSuccess.
		if (features != null && features.size() > 0) {
			for (int i = 0; i < features.size(); i++) {
				Feature feature = (Feature) features.get(i);
				String featureKey = feature.getKey();
				// Example: for "essential", server achievements 7 against local 6 calls
				// syncAchievements. Leaderboards are compared on their own, so both, one or
				// neither of the two may sync.
				if (featureKey.equals("essential")) {
					if (((Integer) revisionMap.get("achievements")).intValue() != manager
							.getAchievementsRevision()) {
						PNLog.i(LogFilter.MASTER, "Update achievements");
						manager.syncAchievements(controller.getAppContext());
					}
					if (((Integer) revisionMap.get("leaderboards")).intValue() != manager
							.getLeaderboardsRevision()) {
						PNLog.i(LogFilter.MASTER, "Update leaderboards");
						manager.syncLeaderboards(controller.getAppContext());
					}
				} else if (featureKey.equals("item")) {
					if (((Integer) revisionMap.get("items")).intValue() != manager
							.getItemsRevision()) {
						PNLog.i(LogFilter.MASTER, "Update items");
						manager.syncItems(controller.getAppContext());
					}
					if (((Integer) revisionMap.get("categories")).intValue() != manager
							.getCategoriesRevision()) {
						PNLog.i(LogFilter.MASTER, "Update categories");
						manager.syncCategories(controller.getAppContext());
					}
					if (((Integer) revisionMap.get("merchandises")).intValue() != manager
							.getMerchandisesRevision()) {
						PNLog.i(LogFilter.MASTER, "Update merchandises");
						manager.syncMerchandises(controller.getAppContext());
					}
				} else if (featureKey.equals("match")) {
					if (((Integer) revisionMap.get("lobbies")).intValue() != manager
							.getLobbiesRevision()) {
						PNLog.i(LogFilter.MASTER, "Update lobbies");
						manager.syncLobbies(controller.getAppContext());
					}
					if (((Integer) revisionMap.get("grades")).intValue() != manager
							.getGradesRevision()) {
						PNLog.i(LogFilter.MASTER, "Update grades");
						manager.syncGrades(controller.getAppContext());
					}
				} else if (featureKey.equals("coin")) {
					// Coin, addon and any unknown feature key start no sync.
					continue;
				} else if (featureKey.equals("addon")) {
					continue;
				}
			}
		}

		listener.onSuccess();
	}

}
