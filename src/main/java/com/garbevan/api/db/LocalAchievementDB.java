/*
 * Stores achievement unlocks per user in unlocked_achievements and merges them with the server's
 * list. Writes go through unlockAchievement, which inserts only when isAchievementUnlocked finds
 * no row for the pair. startSynchronizationWithServer first moves the unlocks of user id 0 to the
 * current user, then asks the controller for the server's unlocked ids. mergePreviousAchievements
 * adds server ids locally, and sendUnsentAchievements uploads ids that exist only locally. Both
 * take the server's list as their argument.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.User;
import com.garbevan.api.manager.NullAchievementManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalAchievementDB {
	
	private static final String TABLENAME = "unlocked_achievements";

	private static LocalAchievementDB mInstance = new LocalAchievementDB();
	
	public static LocalAchievementDB getInstance() {
		return mInstance;
	}
	
	/**
	 * 新しく実績をアンロックします。
	 * その実績がすでにアンロック済みの場合には何も処理しません。
	 * @param achievementId		アンロックする実績のID
	 * @param userId			ユーザID
	 */
	public synchronized void unlockAchievement(int achievementId, int userId) {
		// The check and the insert run under the instance lock, so two calls through this class
		// for the same pair cannot both insert.
		if(!isAchievementUnlocked(achievementId, userId)) {
			LocalDB.DelegateOfUsingDatabase delegate = new InsertUnlockedAchievement(this, achievementId, userId);
			LocalDB.getInstance().synchronizesUsingDatabase(false, delegate);
		}
	}
	
	/**
	 * 複数の実績をアンロックします。
	 */
	public void unlockAchievements(List achievementIds, int userId) {
		// A null list is rejected before anything is written. Each id is unlocked in its own call,
		// so a null element fails on unboxing after earlier ids are stored.
		if(achievementIds == null) throw new IllegalArgumentException("Invalid parameter is found. (achievementIds)");
		for(Iterator iter = achievementIds.iterator(); iter.hasNext();) {
			unlockAchievement((Integer)iter.next(), userId);
		}
	}
	
	/**
	 * 指定されたユーザのアンロック済み実績IDの一覧を取得します。
	 */
	public synchronized ArrayList getUnlockedAchievements(int userId) {
		ArrayList ret = new ArrayList();
		LocalDB.DelegateOfUsingDatabase delegate = new UnlockedAchievementIdsQuery(this, userId, ret);
		LocalDB.getInstance().synchronizesUsingDatabase(true, delegate);
		return ret;
	}
	
	/**
	 * 引数で指定された実績IDに対してアンロック情報を持っているかどうかを返します。
	 */
	public synchronized boolean isAchievementUnlocked(int achievementId, int playerId) {
		// Stays false unless the delegate reports a row.
		final boolean unlocked[] = new boolean[1];
		LocalDB.DelegateOfUsingDatabase delegate = new UnlockedAchievementQuery(this, achievementId, playerId, unlocked);
		LocalDB.getInstance().synchronizesUsingDatabase(true, delegate);
		return unlocked[0];
	}

	/**
	 * アンロック情報の所有者を beforeID から afterID に移します
	 * @param beforeID			変更前のID
	 * @param afterID			変更後のID
	 */
	public void changeUnlockOwner(int beforeID, int afterID) {
		// Equal ids mean there is nothing to move. Otherwise unlocks are copied to afterID,
		// skipping the ones it already has, and only then are beforeID's rows deleted, so each
		// unlock keeps at least one owner throughout.
		if(beforeID != afterID) {
			ArrayList beforeList = getUnlockedAchievements(beforeID);
			Iterator iter = beforeList.iterator();
			while(iter.hasNext()) {
				int achievementID = (Integer)iter.next();
				if(!isAchievementUnlocked(achievementID, afterID)) {
					unlockAchievement(achievementID, afterID);
				}
			}
			
			LocalDB.DelegateOfUsingDatabase delegate = new DeleteUnlockedAchievements(this, beforeID);
			LocalDB.getInstance().synchronizesUsingDatabase(false, delegate);
		}
		
	}

	/**
	 * サーバ上のデータと、クライアント上のデータとで同期をとるようにします。
	 */
	public void startSynchronizationWithServer(final LocalAchievementDB.syncServerListener listener) {
		// ユーザIDの検出
		User user = GarbevanController.getInstance().getCurrentUser();
		int userId = user.getUserId();
		
		// Unlocks stored under user id 0 move to the current user before the server list is
		// fetched, so sendUnsentAchievements can include them.
		changeUnlockOwner(0, userId);
		
		GarbevanController.getInstance().getUnlockedAchievements(
				user.getGameId(),
				new AchievementSyncListener(this, listener, userId),
				1
				);
	}
	
	/**
	 * サーバ上でアンロック済みの実績をクライアント上のDBに統合します
	 */
	final void mergePreviousAchievements(ArrayList unlockedAchievements) {
		int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
		// The counts before and after only decide the log line. For example, 3 local unlocks plus
		// a server list with one new id gives 4, which is logged.
		int beforeUnlocks = getUnlockedAchievements(userId).size();
		for(Iterator iter = unlockedAchievements.iterator(); iter.hasNext(); ) {
			int achievementId = (Integer)iter.next();
			unlockAchievement(achievementId, userId);
		}
		int afterUnlocks = getUnlockedAchievements(userId).size();
		if(beforeUnlocks != afterUnlocks) PNLog.e(LogFilter.DB, "Unlocked achievement merged.");
		
	}

	/**
	 * サーバに送信されていない実績を送信します
	 */
	final void sendUnsentAchievements(ArrayList unlockedAchievements) {
		GarbevanController controller = GarbevanController.getInstance();
		int userId = controller.getCurrentUser().getUserId();
		List toSend = new ArrayList();
		// Local ids absent from the server list are collected, so local {1, 2, 5} against server
		// {1, 2} sends [5].
		ArrayList unlockedAchievementsFromDB = getUnlockedAchievements(userId);
		Iterator iter = unlockedAchievementsFromDB.iterator();
		while(iter.hasNext()) {
		    int item = (Integer)iter.next();
		    if(!unlockedAchievements.contains(item))
		    {
		        toSend.add(item);
		    }
		}
		if(toSend.size() > 0) {
			// Sent through the manager: unlockAchievements would drop these ids as already unlocked.
			controller.getAchievementManager().unlock(controller.getCurrentUser(),
					controller.getHttpService(), toSend, new NullAchievementManagerListener());
			return;
		}
	}

	public interface syncServerListener {
		public void onSuccess();

		public void onFailure(GarbevanError error);

		public void onException(Exception e);
	}
}
