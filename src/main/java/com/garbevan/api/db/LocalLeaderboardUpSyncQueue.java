/*
 * Uploads unsent daily leaderboard rows to the server one at a time, as a singleton chain. start
 * sets isRunning and calls doNextStep, which checks for an active session, takes one unsent row
 * from LocalLeaderboardDB and posts it through the leaderboard manager with a
 * PostSuccessSyncListener. The chain ends through stop when no unsent row remains, when the
 * session is missing or when failed is called. A start while the chain is running does not begin a
 * second chain. Listeners registered by leaderboard id receive failure events and are cleared on
 * stop.
 */
package com.garbevan.api.db;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Collection;
import java.util.HashMap;

public class LocalLeaderboardUpSyncQueue {

  private static final int LeaderboardRetryInterval = 10;
  private static LocalLeaderboardUpSyncQueue mInstance;
  /**
   * Maps leaderboard id to listener; a second start for the same id replaces the earlier listener.
   */
  HashMap listeners = new HashMap();
  private boolean isRunning = false;

  private LocalLeaderboardUpSyncQueue(){}
	static {
      mInstance = new LocalLeaderboardUpSyncQueue();
    } // static initializer

  public static LocalLeaderboardUpSyncQueue getInstance() { // Singleton
		
		return mInstance;
	}

  public synchronized void start()
  {
    // isRunning is checked and set under this object's lock, so concurrent starts begin only one
    // chain.
    if (!isRunning)
    {
      isRunning = true;
      doNextStep();
    }

  }

  public void start(int leaderboardId, LeaderboardManagerListener listener)
  {
    listeners.put(leaderboardId, listener);
    start();
  }

  final void doNextStep()
  {
    if(!GarbevanCore.getInstance().hasActiveSession())
    {
      fireFailureEvent(GarbevanError.notLoggedInError);
      stop();
      return;
    }

    GarbevanController garbevan = GarbevanController.getInstance();
    int localUserId = garbevan.getCurrentUser().getUserId();

    LeaderboardRecord unsentDailyHighscore = LocalLeaderboardDB.getInstance().getUnsentDailyHighscore(localUserId);
    if (unsentDailyHighscore != null)
    {
      PNLog.d(LogFilter.LEADERBOARDS, "has exist unsentDailyHighscore " + unsentDailyHighscore.score);
      sendDailyHighscoreOnLeaderboard(unsentDailyHighscore);
    }
    else
    {
      PNLog.d(LogFilter.LEADERBOARDS, "hasn't exist unsentDailyHighscore... So call stop.");
      stop();
    }
  }

  private synchronized void stop()
  {
    isRunning = false;
    listeners.clear();
  }

  /**
   * A failed upload ends the chain like a missing session does, so the next start tries the
   * unsent rows again.
   */
  final void failed(GarbevanError error)
  {
    fireFailureEvent(error);
    stop();
  }


  private void sendDailyHighscoreOnLeaderboard(final LeaderboardRecord unsentDailyHighscore)
  {
    PNLog.d(LogFilter.DB, "Start DailyHighScore:" + unsentDailyHighscore.score + " CommitScore:" + unsentDailyHighscore.commitScore);
    GarbevanController garbevan = GarbevanController.getInstance();
    int leaderboardId = unsentDailyHighscore.leaderboardId;

    long LScore = unsentDailyHighscore.score;
    // Delta rows send score minus commitScore, so a row of 35 with commit 30 posts 5; absolute
    // rows post the score as is.
    long absoluteScore = unsentDailyHighscore.isDelta ? (LScore - unsentDailyHighscore.commitScore) : LScore;
    garbevan.getLeaderboardManager().post(absoluteScore, leaderboardId, unsentDailyHighscore.isDelta,

            new PostSuccessSyncListener(this, unsentDailyHighscore, leaderboardId)

    );
  }

  private void fireFailureEvent(GarbevanError error)
  {
    for (LeaderboardManagerListener listener : (Collection<LeaderboardManagerListener>) listeners.values())
    {
      listener.onFailure(error);
    }
  }

}
