/*
 * Keeps leaderboard scores on the device in two SQLite tables and feeds the upload queue.
 * leaderboard_scores logs each post and each score returned by the server.
 * leaderboard_daily_scores holds rows keyed by a GMT day string in created_at, and a row counts as
 * unsent while its synch_score is NULL. postScore derives the new score from the current local one
 * and the sort order, logs it, adds a daily row when needed and, with an active non-guest session,
 * starts LocalLeaderboardUpSyncQueue. That queue reads rows through getUnsentDailyHighscore and
 * marks them through setSyncDateOnDailyHighScore. Each database step is an anonymous delegate
 * given to LocalDB.synchronizesUsingDatabase, with true for reads and false for writes, and
 * returns its result through a one-element array.
 */
package com.garbevan.api.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;

import com.garbevan.Leaderboard;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.Rank;
import com.garbevan.api.manager.LeaderboardManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

public class LocalLeaderboardDB {


    /**
     * Created eagerly when the class loads, so getInstance needs no locking and returns this
     * object.
     */
    private static LocalLeaderboardDB mInstance = new LocalLeaderboardDB();

    // Singleton
    public static LocalLeaderboardDB getInstance() {
        return mInstance;
    }

    Random rand = new Random(new Date().getTime());

  /**
   * Reads synch_score from the newest daily row (highest id) for the leaderboard and user. The
   * holder starts at 0, so 0 comes back when no row matches or the query throws.
   */
  final synchronized long getLatestDownloadedScore(final int leaderboardId, final int userId)
  {
      // This is a one-element array because the anonymous delegate below can only capture
      // effectively final locals, yet it must hand back a value.
      final long[] synchScore = new long[1];
      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase () {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c = null;
          String sql = "";
          try
          {
            sql = "SELECT id, synch_score FROM leaderboard_daily_scores "
              + "WHERE leaderboard_id = ? AND user_id = ? "
              + "ORDER BY id DESC "
              + "LIMIT 1 ";
            c = database.rawQuery(sql, new String[]{String.valueOf(leaderboardId), String.valueOf(userId)});

            // With LIMIT 1 the loop body runs at most once.
            while (c.moveToNext())
            {
                synchScore[0] = c.getLong(1);
            }
          }
          catch (SQLiteException e)
          {
            e.printStackTrace();
          }
          finally
          {
            if (c != null && ! c.isClosed())
            {
              c.close();
            }
          }
        }
      });
      return synchScore[0];
  }

  /**
   * Builds today's day key: the current time formatted as yyyy/MM/dd in GMT, so the key changes at
   * midnight UTC rather than at local midnight.
   */
  final String newHashKey() {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.setTime(new Date(System.currentTimeMillis()));
      return (String)DateFormat.format("yyyy/MM/dd", cal);
 	}

  /**
   * Uses the same format and GMT zone as newHashKey for any given date; postScore passes new
   * Date(), which gives the key for the current moment. insertDailyHighscore stores this key as
   * created_at, and getHighestLeaderboardAtDate matches it with LIKE.
   */
  private String getDateKey(Date date) {
      Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
      cal.setTime(date);
      return (String)DateFormat.format("yyyy/MM/dd", cal);
	}

  /**
   * Returns the newest daily row whose created_at starts with the given day key, or null when
   * there is none. The trailing % lets the key match even when longer text follows it in
   * created_at.
   */
  private synchronized LeaderboardRecord getHighestLeaderboardAtDate(
      final String today, final int leaderboardId, final int userId) {
      // Holds the found record; it stays null when the cursor has no row.
      final LeaderboardRecord[] record = new LeaderboardRecord[1];
      LocalDB.getInstance().synchronizesUsingDatabase(true,
          new LocalDB.DelegateOfUsingDatabase() {
            @Override
            public void delegateOfUsingDatabase(
                SQLiteDatabase database) {
              Cursor cursor = null;
                String sql = "SELECT id," +
                        " max_score," +
                        " min_score," +
                        " sum_score," +
                        " commit_score," +
                        " isdelta," +
                        " user_id," +
                        " leaderboard_id," +
                        " created_at FROM leaderboard_daily_scores " +
                  "WHERE leaderboard_id=? " +
                  "AND user_id=? " +
                  "AND created_at like ? " +
                  "ORDER BY id DESC LIMIT 1";
              // This block has only a finally, so an SQLiteException is not caught in this
              // delegate, unlike the other queries in this class.
              try {
                cursor = database.rawQuery(sql, new String[] {
                    String.valueOf(leaderboardId),
                    String.valueOf(userId), today + "%" });
                while (cursor.moveToNext()) {
                  LeaderboardRecord leaderboardRecord = new LeaderboardRecord();
                  // constract loads the row at the cursor. The select lists the same nine columns,
                  // in the same order, as the other record readers in this class.
                  leaderboardRecord.constract(cursor);
                  record[0] = leaderboardRecord;
                }
              } finally {
                  if(cursor != null){
                      cursor.close();
                      cursor = null;
                  }
              }
            }
          });
      return record[0];
  }


  /**
   * Adds a daily row and returns its row id, or -1 when the insert fails, because ret starts at -1
   * and executeInsert also gives -1 on failure. created_at receives the day key rather than a
   * timestamp. synch_score is not written here, and the queue picks up rows whose synch_score IS
   * NULL.
   */
  private long insertDailyHighscore(final long topScore,
      final long commitScore, final boolean isdelta, final String hashKey,
      final int leaderboardId, final int userId) {
      PNLog.d(LogFilter.DB, "Start Score:" + topScore + " commitScore:" + commitScore);
      final long[] ret = { -1 };
      LocalDB.getInstance().synchronizesUsingDatabase(false,
          new LocalDB.DelegateOfUsingDatabase() {
            @Override
            public void delegateOfUsingDatabase(
                SQLiteDatabase database) {
              SQLiteStatement statement = null;
              try {
                // The six placeholders map to max_score, commit_score, isdelta, user_id,
                // leaderboard_id and created_at; the three literal 0s fill counter, min_score and
                // sum_score.
                String sql = "INSERT INTO leaderboard_daily_scores" +
                        " (counter," +
                        " max_score," +
                        " min_score," +
                        " sum_score," +
                        " commit_score," +
                        " isdelta," +
                        " user_id, leaderboard_id,created_at) values(0,?,0,0,?,?,?,?,?)";

                // The transaction starts inside the try, so the finally below ends it whether or
                // not the insert succeeds; it commits only when setTransactionSuccessful ran.
                database.beginTransaction();
                statement = database.compileStatement(sql);
                statement.bindLong(1, topScore);
                statement.bindLong(2, commitScore);
                statement.bindLong(3, (isdelta ? 1 : 0));
                statement.bindLong(4, userId);
                statement.bindLong(5, leaderboardId);
                statement.bindString(6, hashKey);
                long rowId = statement.executeInsert();
                ret[0] = rowId;

                database.setTransactionSuccessful();
              } catch (SQLiteException e) {
                e.printStackTrace();
              } finally {
                if (statement != null) statement.close();
                database.endTransaction();
              }
            }
          });
      return ret[0];
	}
  /**
   * Logs a score received back from the server as a leaderboard_scores row with only
   * leaderboard_id, user_id and synch_score set. setSyncDateOnDailyHighScore calls it after
   * marking a daily row. Failures are logged and the transaction is left uncommitted.
   */
  final void insertDownloadedScoreToLeadrboard(final int leaderboardId, final int userId, final long score) {
      LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase() {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database) {
          SQLiteStatement statement = null;
          try {
            String sql = "INSERT INTO leaderboard_scores (leaderboard_id,user_id,synch_score) values(?, ?, ?)";

            database.beginTransaction();
            statement = database.compileStatement(sql);
            statement.bindLong(1, leaderboardId);
            statement.bindLong(2, userId);
            statement.bindLong(3, score );
            statement.executeInsert();
            database.setTransactionSuccessful();
          } catch (SQLiteException e) {
            PNLog.e(LogFilter.DB, "SQLException happened when insertDownloadedScoreToLeadrboard :" + e.getMessage(), e);
            e.printStackTrace();
          } finally {
            if (statement != null) statement.close();
            database.endTransaction();
          }
        }
      });
  }
  
  /**
   * Rewrites one daily row, chosen by id, user and leaderboard together. SQLite's two-argument max
   * keeps the larger of the stored and new top score: a stored 50 with topScore 40 stays 50, and
   * topScore 70 gives 70. commit_score, isdelta and created_at are overwritten outright.
   */
  private void updateDailyHighscore(final long topScore , final long commitScore, final boolean isdelta, 
          final String hashKey, final int leaderboardId, final int userId, final long id) {
      PNLog.d(LogFilter.DB, "Start Score:" + topScore + " commitScore:" + commitScore + " Datekey:" + hashKey);
      LocalDB.getInstance().synchronizesUsingDatabase(false,
          new LocalDB.DelegateOfUsingDatabase() {

            @Override
          public void delegateOfUsingDatabase(
              SQLiteDatabase database) {
            SQLiteStatement statement = null;
            try {
              String sql =  "UPDATE leaderboard_daily_scores"
                      + " SET max_score=max(max_score,?),commit_score=?,isdelta=?,created_at=?"
                      + " WHERE user_id=? AND leaderboard_id=? AND  id=?";

              database.beginTransaction();
              statement = database.compileStatement(sql);
              statement.bindLong(1, topScore);
              statement.bindLong(2, commitScore);
              statement.bindLong(3, (isdelta ? 1 : 0));
              statement.bindString(4, hashKey);
              statement.bindLong(5, userId);
              statement.bindLong(6, leaderboardId);
              statement.bindLong(7, id);
              statement.execute();
              database.setTransactionSuccessful();
            } catch (SQLiteException e) {
              PNLog.e(LogFilter.DB, "SQLException happened when updateDailyHighscore :" + e.getMessage(), e);
              e.printStackTrace();
            } finally {
              if (statement != null) statement.close();
              database.endTransaction();
            }
          }
        });
	}

  // ===============
  // PUBLIC
  // ===============

  public void deleteLeaderboardRecordsOnDailyHighScore(final int leaderboardId)
  {
      // Removes every row for the leaderboard from both the daily table and the score log inside
      // one transaction, so if the second delete fails neither delete is committed. Errors are
      // only logged.
      LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase() {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database) {
          SQLiteStatement statement = null;
          try
          {
            String sql = "DELETE FROM leaderboard_daily_scores" +
                         " WHERE leaderboard_id = ?";
            database.beginTransaction();
            statement = database.compileStatement(sql);
            statement.bindLong(1, leaderboardId);
            statement.execute();
            // The first statement is closed here because the variable is reused; the finally
            // closes only the statement it points to last.
            statement.close();

           sql = "DELETE FROM leaderboard_scores" +
           " WHERE leaderboard_id = ?";
            statement = database.compileStatement(sql);
            statement.bindLong(1, leaderboardId);
            statement.execute();
            database.setTransactionSuccessful();

          } catch (SQLiteException e) {
            PNLog.e(LogFilter.DB, "deleteLeaderboardRecordsOnDailyHighScore error : leaderboardId:" + leaderboardId, e);
          } finally {
            if (statement != null) statement.close();
            database.endTransaction();
          }
        }
      });
  }

  /**
   * Current local score of a user. The start value depends on the sort order. It is -1 for "max",
   * so any stored score beats it, and Integer.MAX_VALUE - 1 (2147483646) for "min". For "latest",
   * "max" and "min" the newest row (by created_at, then id) is taken. Any other sort order adds
   * up score over all of the user's daily rows. With no rows, the start values are returned.
   */
  public synchronized LeaderboardRecord getCurrentScoreOnLeaderboard(final Leaderboard leaderboard, int localUserId) {
		final LeaderboardRecord currentScore = new LeaderboardRecord();
		if (leaderboard.getSortBy().equals("max")) {
			currentScore.score = -1;
		} else if (leaderboard.getSortBy().equals("min")) {
			currentScore.score = Integer.MAX_VALUE - 1;
		}
		currentScore.recordId = 0;
		currentScore.leaderboardId = leaderboard.getLeaderboardId();
		currentScore.userId = localUserId;

      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase()
      {

        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c  = null;
          // created_at holds yyyy/MM/dd day keys, which sort as text in date order. DESC therefore
          // puts the newest day first, and id DESC picks the last row written that day.
          String sql = "SELECT id," +
                  " max_score," +
                  " min_score," +
                  " sum_score," +
                  " commit_score," +
                  " isdelta," +
                  " user_id," +
                  " leaderboard_id," +
                  " created_at FROM leaderboard_daily_scores WHERE leaderboard_id=? AND user_id=? ORDER BY created_at DESC, id DESC";


          try
          {
            c = database.rawQuery(sql, new String[]{String.valueOf(currentScore.leaderboardId), String.valueOf(currentScore.userId)});

            // A switch on a String compares with equals, so the sort names must match exactly,
            // including case.
            switch (leaderboard.getSortBy())
            {
              case "latest":
              case "max":
              case "min":
                if (c.moveToFirst())
                {
                  currentScore.constract(c);
                }
                break;
              default:
                // Adds every row's score, e.g. rows of 10, 5 and 7 give 22; with no rows the
                // result is 0.
                long sumScore = 0;
                while (c.moveToNext())
                {
                  LeaderboardRecord record = new LeaderboardRecord();
                  record.constract(c);
                  sumScore += record.score;
                }
                currentScore.score = sumScore;
                break;
            }

          }
          catch (SQLiteException e)
          {
            PNLog.e(LogFilter.DB, "SQLException happened when getCurrentScoreOnLeaderboard :" + e.getMessage(), e);
            e.printStackTrace();
          }
          finally
          {
            if (c != null && !c.isClosed())
            {
              c.close();
            }
          }
        }


      });

    PNLog.d(LogFilter.DB, "" + currentScore.toString());
    return currentScore;
  }

	/**
	 * Collects column 7, leaderboard_id, of every daily row with a NULL synch_score, with no
	 * filter on user. An id appears once per unsent row and can repeat.
	 * startSynchronizationWithServer uses the list to skip leaderboards that have pending uploads.
	 */
	public synchronized ArrayList getUnsentDailyHighScoresIds(int localUserId) {
		final ArrayList unsentScoresIds = new ArrayList();

      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase()
      {

        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c = null;
          String sql = "SELECT id," +
                  " max_score," +
                  " min_score," +
                  " sum_score," +
                  " commit_score," +
                  " isdelta," +
                  " user_id," +
                  " leaderboard_id," +
                  " created_at FROM leaderboard_daily_scores WHERE synch_score IS NULL";
          try
          {
            c = database.rawQuery(sql, null);
            while (c.moveToNext())
            {
              unsentScoresIds.add(c.getInt(7));
            }
          }
          catch (SQLiteException e)
          {
            PNLog.e(LogFilter.DB, "SQLException happened when getUnsentDailyHighScoresIds :" + e.getMessage(), e);
            e.printStackTrace();
          }
          finally
          {
            if (c != null && !c.isClosed())
            {
              c.close();
            }

          }
        }
      });
    return unsentScoresIds;
  }

	/**
	 * Returns one unsent daily row of any user and leaderboard, or null when none is left; the
	 * queue stops on null. The query has no ORDER BY, so it does not fix which unsent row SQLite
	 * returns.
	 */
	public synchronized LeaderboardRecord getUnsentDailyHighscore(int localUserId) {
    PNLog.d(LogFilter.DB, "Start");


		final LeaderboardRecord[] unsentScore = new LeaderboardRecord[1];

      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase()
      {

        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c = null;
          String sql = "SELECT id," +
                  " max_score," +
                  " min_score," +
                  " sum_score," +
                  " commit_score," +
                  " isdelta," +
                  " user_id," +
                  " leaderboard_id," +
                  " created_at FROM leaderboard_daily_scores WHERE synch_score IS NULL LIMIT 1";
          try
          {
            c = database.rawQuery(sql, null);
            while (c.moveToNext())
            {
              LeaderboardRecord leaderboardRecord = new LeaderboardRecord();
              leaderboardRecord.constract(c);
              unsentScore[0] = leaderboardRecord;
            }

          }
          catch (SQLiteException e)
          {
            PNLog.e(LogFilter.DB, "SQLException happened when getUnsentDailyHighscore :" + e.getMessage(), e);
            e.printStackTrace();
          }
          finally
          {
                if(c != null){
                    c.close();
                    c = null;
                }
          }
        }

      });
    return unsentScore[0];
  }

	/**
	 * Uses the signed-in user's id from GarbevanController.
	 */
	public boolean hasUnsentAbsoluteScoreCommitOnLeaderboard(
			Leaderboard leaderboard) {
		int userId = GarbevanController.getInstance().getCurrentUser().getUserId();
		return hasUnsentAbsoluteScoreCommitOnLeaderboard(leaderboard, userId);
	}

	/**
	 * Returns true when at least one unsent absolute row (isdelta=0) exists for the leaderboard
	 * and user. COUNT(*) yields one row, so the loop runs once; on an SQLite error the answer
	 * stays false.
	 */
	public boolean hasUnsentAbsoluteScoreCommitOnLeaderboard(final Leaderboard leaderboard, final int localUserId)
  {
    final boolean[] hasUnsentAbsoluteScoreCommit = new boolean[] {false};
      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase()
      {

        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c = null;
          String sql = "SELECT COUNT(*) FROM leaderboard_daily_scores WHERE synch_score IS NULL AND leaderboard_id=? AND user_id=? AND isdelta=0";
          try
          {
            c = database.rawQuery(sql, new String[]{String.valueOf(leaderboard.getLeaderboardId()), String.valueOf(localUserId)});
            while (c.moveToNext())
            {
                int count = c.getInt(0);
                hasUnsentAbsoluteScoreCommit[0] = count > 0;
            }
          }
          catch (SQLiteException e)
          {
            PNLog.e(LogFilter.DB, "has Unsent AbsoluteScoreCommit OnLeaderboard:" + e.getMessage(), e);
            e.printStackTrace();
          }
          finally
          {
            if (c != null && !c.isClosed())
            {
              c.close();
            }
          }
        }

      });
    return hasUnsentAbsoluteScoreCommit[0];
  }

  /**
   * Despite the sum in its name, this reads commit_score of the single daily row with the given
   * id. It does so only if that row is a delta row for this leaderboard and user with commit_score
   * above 0; otherwise 0 comes back. It does not check whether the row is unsent.
   */
  public synchronized int sumOfUnsentCommitDeltasOnLeaderboard(final Leaderboard leaderboard,
                       final int localUserId,
                       final int unsentDailyHighScoreId) {
	      final int[] sumDeltas = {0};
      LocalDB.getInstance().synchronizesUsingDatabase(true, new LocalDB.DelegateOfUsingDatabase()
      {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          Cursor c = null;
          String sql = "SELECT commit_score FROM leaderboard_daily_scores WHERE commit_score > 0 AND leaderboard_id=? AND user_id=? AND isdelta=1 and id=?";
          try
          {
            c = database.rawQuery(sql, new String[]{String.valueOf(leaderboard.getLeaderboardId()), String.valueOf(localUserId), String.valueOf(unsentDailyHighScoreId)});
            if (c.moveToFirst())
            {
              sumDeltas[0] = c.getInt(0);
            }
          }
          catch (SQLiteException e)
          {
            PNLog.e(LogFilter.DB, "Unsent CommitDeltas OnLeaderboard:" + e.getMessage(), e);
            e.printStackTrace();
          }
          finally
          {
            if (c != null && !c.isClosed())
            {
              c.close();
            }
          }
        }
      });
    return sumDeltas[0];
  }

	/**
	 * Moves daily rows from one owner to another, but only when beforeUserId is -1; any other
	 * value leaves the delegate doing nothing. leaderboard_scores rows keep their user_id.
	 */
	private void changeRecordOwnerFrom(final int beforeUserId, final int localUserId) {
      LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase() {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database) {
          SQLiteStatement statement = null;
          if(beforeUserId == -1)
          {
            try {
              String sql = "UPDATE leaderboard_daily_scores" +
                      " SET user_id = ?" +
                      " WHERE user_id = ?";

              database.beginTransaction();
              statement = database.compileStatement(sql);
              statement.bindLong(1, localUserId);
              statement.bindLong(2, beforeUserId);
              statement.execute();
              database.setTransactionSuccessful();
            } catch (SQLiteException e) {
              PNLog.e(LogFilter.DB, "SQLException happened when changeRecordOwnerFrom :" + e.getMessage(), e);
              e.printStackTrace();
            } finally {
              if (statement != null) statement.close();
              database.endTransaction();
            }
          }
        }
      });

	}

  // ===============
  // public final
  // ===============
  public long postScore(long postScore, int leaderboardId, int localUserId, boolean isDelta, LeaderboardManagerListener listener) {

    // Records a score and returns the resulting local score: -1 on bad input, the unchanged
    // current score when a delta goes the wrong way, and otherwise the new best. The listener
    // hears a failure or a local success here, or is handed to the upload queue when a session
    // with a non-guest user is active.
    long topScoreToReturn;
    Leaderboard leaderboard = GarbevanController.getInstance().getLeaderboard(leaderboardId);
    // A missing leaderboard and a zero score are both reported with the same not-found error, and
    // -1 is returned before any database work.
    if (leaderboard == null || postScore == 0)
    {
      listener.onFailure(new GarbevanError(null, -1, "invalid_parameter", "leaderboard_notfound", "Leaderboard is not found"));
      return -1;
    }

    // Locks the same monitor as the synchronized methods here, so reading the current score and
    // writing the new rows form one step against other calls on this instance. The nested
    // synchronized calls reenter the lock.
    synchronized (this)
    {
      LeaderboardRecord currentScore = getCurrentScoreOnLeaderboard(leaderboard, localUserId);
      PNLog.d(LogFilter.DB, "CurrentScore:" + currentScore.score);
      // The "max" start value of -1 becomes 0 here, so a first delta of 5 on an empty "max" board
      // gives 5 rather than 4.
      if (currentScore.score < 0)
      {
        currentScore.score = 0;
      }

      long tmpHighScore = currentScore.score;
      long tmpScore = 0;

      // case1: a negative delta on an ascending leaderboard
      if (isDelta && leaderboard.getSortBy().equals("max") && postScore < 0)
      {
        String message = "Tried to decrease score on acsending ordered leaderboard.";
        PNLog.w(LogFilter.DB, "Illegal Score:" + postScore + ". " + message);
        listener.onFailure(new GarbevanError(null, -1, "invalid_parameter", "invalid_incremental", message));
        // Nothing is written; along with the failure, the caller gets the unchanged current score.
        return tmpHighScore;
      }
      // case2: a positive delta on a descending leaderboard
      if (isDelta && leaderboard.getSortBy().equals("min") && postScore > 0)
      {
        String message = "Tried to increase score on descending oredered leaderboard.";
        PNLog.w(LogFilter.DB, "Illegal Score:" + postScore + ". " + message);
        listener.onFailure(new GarbevanError(null, -1, "invalid_parameter", "invalid_incremental", message));
        return tmpHighScore;
      }


      if (isDelta)
      {
        // Example: "min" with no rows starts at 2147483646 and is not clamped, so a delta of -5
        // gives 2147483641.
        tmpScore = currentScore.score + postScore;
      }
      else
      {
        tmpScore = postScore;
      }

      // Keep the current score when the new one does not beat it
      if ((leaderboard.getSortBy().equals("max") && tmpScore < currentScore.score)
              || (leaderboard.getSortBy().equals("min") && currentScore.score != 0 && tmpScore > currentScore.score))
      {
        tmpHighScore = currentScore.score;
      }
      else
      {
        // This branch is also reached on "latest" and other sort orders, and on "min" when the
        // current score is 0. Example: "max" at 100 with an absolute 80 keeps 100 in the branch
        // above, while tmpScore stays 80.
        tmpHighScore = tmpScore;
      }
      PNLog.d(LogFilter.DB, "Score: " + postScore + ". tmpScore:" + tmpScore + ". tmpHighScore:" + tmpHighScore + ". ");

      // リーダーボードテーブルに最新のスコアを追加
      insertNewScore(leaderboardId, localUserId, postScore, tmpHighScore, isDelta);
      //本日のレーダーボードが存在するか、否かを判断。
      boolean isExistDailyHighScore = false;
      // The same GMT yyyy/MM/dd key is used for the lookup and for the row inserted below.
      String todayKey = getDateKey(new Date());
      LeaderboardRecord  highScore = getHighestLeaderboardAtDate(todayKey, leaderboardId, localUserId);
      // isExistDailyHighScore ends true whenever a new daily row is to be inserted, including this
      // case where no row exists yet today.
      if (highScore == null){
        PNLog.d(LogFilter.DB, "Garbevan hasn't saved high score since today.");
        isExistDailyHighScore = true;
      }else {
        PNLog.d(LogFilter.DB, "Garbevan has saved high score. Score:" + highScore.score + " Delta:" + highScore.isDelta);

        // Delta after delta, and every pairing of a delta with an absolute, adds another row for
        // the same day; getHighestLeaderboardAtDate then sees the newest one.
        if (isDelta && highScore.isDelta)
        {
            isExistDailyHighScore = true;
        } else if (!isDelta && !highScore.isDelta)
        {
          // Only absolute after absolute can skip the insert. A new row follows only when the
          // score beats today's for "max" or "min", or always for "latest"; other sort orders
          // return here. Example: "max" with today's 100 and a new absolute 90 reports success
          // with the current best and returns, adding no row and starting no upload.
          if ((leaderboard.getSortBy().equals("max") && tmpScore > highScore.score)
                  || (leaderboard.getSortBy().equals("min") && tmpScore < highScore.score)
                  || leaderboard.getSortBy().equals("latest"))
          {
            isExistDailyHighScore = true;
          } else{
            listener.onLeaderboardPostSuccess(new Rank().setScore(tmpHighScore));
            return tmpHighScore;
          }

        }
        else if (isDelta && !highScore.isDelta)
        {
          isExistDailyHighScore = true;
        } else if (!isDelta && highScore.isDelta)
        {
          isExistDailyHighScore = true;
        }
      }


      if (isExistDailyHighScore){
          // On "latest", "max" and "min" a delta row stores the new total with the previous total
          // as commit_score, so the queue still sends score - commit_score, the delta. Other rows
          // store postScore as given with commit_score 0.
          boolean deltaOnTotal = isDelta && (leaderboard.getSortBy().equals("latest") || leaderboard.getSortBy().equals("max") || leaderboard.getSortBy().equals("min"));
          // Example: "max" at 30 with a delta of 5 stores 35 with commit_score 30, and the queue
          // posts 35 - 30 = 5.
          insertDailyHighscore(deltaOnTotal ? tmpHighScore : postScore, deltaOnTotal ? currentScore.score : 0, isDelta, todayKey, leaderboardId, localUserId);
      }

      // Copied inside the lock so the value is still at hand after the block ends.
      topScoreToReturn = tmpHighScore;

      // 送信する値の計算終わり
      if(!GarbevanCore.getInstance().hasActiveSession())
      {
          listener.onLeaderboardPostSuccess(new Rank().setScore(tmpHighScore));
          return tmpHighScore;
      }

      if(GarbevanController.getInstance().getCurrentUser().isGuest())
      {
          listener.onLeaderboardPostSuccess(new Rank().setScore(tmpHighScore));
          return tmpHighScore;
      }


    } // 外側sync


      PNLog.d(LogFilter.DB, "Call LocalLeaderobardUpSyncQueue::start. Leaderboard ID:" + leaderboardId);

      // Runs after the lock is released. The listener is registered under this leaderboard id and
      // hears failures from the chain.
      LocalLeaderboardUpSyncQueue.getInstance().start(leaderboardId, listener);

    return topScoreToReturn;
  }

  /**
   * Appends a log row with the posted value as delta_score and the computed score as total_score.
   * synch_score is left out, so setSyncScore, which fills rows where it IS NULL, later stamps this
   * row.
   */
  private void insertNewScore(final int leaderboardId, final int localUserId
          , final long deltaScore, final long totalScore, final boolean isDelta)
  {
      LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase()
        {
          @Override public void delegateOfUsingDatabase(SQLiteDatabase database)
          {
              SQLiteStatement statement = null;
              try
              {
                  String sql = "INSERT INTO leaderboard_scores (leaderboard_id,user_id,delta_score,total_score,isdelta)" +
                          " values(?,?,?,?,?)";

                  database.beginTransaction();
                  statement = database.compileStatement(sql);

                  statement.bindLong(1, leaderboardId);
                  statement.bindLong(2, localUserId);
                  statement.bindLong(3, deltaScore);
                  statement.bindLong(4, totalScore);
                  statement.bindLong(5, isDelta? 1:0);

                  statement.executeInsert();

                  database.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    PNLog.e(LogFilter.DB, "insertNewScore error: leaderboard_id = " + leaderboardId
                            + ", user_id = " + localUserId
                            + ", totalScore = " + totalScore, e);
                } finally {
                    if (statement != null) statement.close();
                    database.endTransaction();
                }
          }
        });
  }

  /**
   * Stores the server result on one daily row, matched by recordId alone; once synch_score is
   * filled, getUnsentDailyHighscore stops returning that row. The result is then logged into
   * leaderboard_scores in a separate transaction, which runs even if this update failed.
   */
  public void setSyncDateOnDailyHighScore(LeaderboardRecord dailyHighScore, final long resultScore)
  {
    PNLog.d(LogFilter.DB, "Start. ID: " + dailyHighScore.leaderboardId + " synchScore: " + dailyHighScore.score + " Result:" + resultScore);

    final LeaderboardRecord dailyHighScoreToReturn = dailyHighScore;
     LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase()
      {
        @Override
        public void delegateOfUsingDatabase(SQLiteDatabase database)
        {
          SQLiteStatement statement = null;

          try
          {
            String sql = "UPDATE leaderboard_daily_scores" +
                         " SET synch_score = ?" +
                         " WHERE id = ?";

            database.beginTransaction();
            statement = database.compileStatement(sql);
            statement.bindLong(1, resultScore);
            statement.bindLong(2, dailyHighScoreToReturn.recordId);
            statement.execute();
            database.setTransactionSuccessful();
          }
          catch (SQLiteException e) {
              String msg = String.format("set sync Date on daily high score error: leaderboard_id = %d, user_id = %d, synch_score = %d, sycChScore: %d, record_id = %d", dailyHighScoreToReturn.leaderboardId, dailyHighScoreToReturn.userId, resultScore, dailyHighScoreToReturn.score, dailyHighScoreToReturn.recordId);
              PNLog.e(LogFilter.DB, msg, e);

          }
          finally
          { 
            if (statement != null) statement.close();
            database.endTransaction();
          }
        }
      });
    insertDownloadedScoreToLeadrboard(dailyHighScoreToReturn.leaderboardId, dailyHighScoreToReturn.userId, resultScore);
  }

     /**
      * Stamps the server score onto every log row for the leaderboard and user whose synch_score
      * is still NULL; rows stamped earlier keep their value.
      */
     public synchronized void setSyncScore(final long synchScore, final int leaderboardId, final int localUserId)
     {
       LocalDB.getInstance().synchronizesUsingDatabase(false, new LocalDB.DelegateOfUsingDatabase()
       {
         @Override
         public void delegateOfUsingDatabase(SQLiteDatabase database)
         {

           SQLiteStatement statement = null;

           try
           {
             String sql = "UPDATE leaderboard_scores" +
                     " SET synch_score = ?" +
                     " WHERE leaderboard_id = ? AND user_id = ? AND synch_score IS NULL";
             database.beginTransaction();
             statement = database.compileStatement(sql);
             statement.bindLong(1, synchScore);
             statement.bindLong(2, leaderboardId);
             statement.bindLong(3, localUserId);
             statement.execute();
             database.setTransactionSuccessful();
           }
           catch (SQLiteException e){
             PNLog.e(LogFilter.DB, "set sync score leaderboard error: leaderboard_id = " + leaderboardId
                     + ", user_id = " + localUserId + "synch_score = " + synchScore, e);
             e.printStackTrace();
           }
           finally
           {
             if (statement != null) statement.close();
             database.endTransaction();
           }
         }
       });
  }


  // ==============
  // 同期について
  // ==============
  public void startSynchronizationWithServer(final LocalLeaderboardDB.syncServerListener listener)
  {
    // Runs owner migration, then a server score download, then the upload queue, in that order.
    // Leaderboards that still have unsent daily rows are left out of the download list.
    GarbevanController pc = GarbevanController.getInstance();
    int userId = pc.getCurrentUser().getUserId();

    // Records stored without an owner (-1) are moved to the current user
    changeRecordOwnerFrom(-1, userId);

    List unsetDailyHighScoreIds = getUnsentDailyHighScoresIds(userId);
    ArrayList leaderboardIds = new ArrayList();

    List leaderboardList = pc.getAllLeaderboards();
    for (Object aLeaderboardList : leaderboardList) {
        Leaderboard l = (Leaderboard) aLeaderboardList;
      if (!unsetDailyHighScoreIds.contains(l.getLeaderboardId()))
      {
        leaderboardIds.add(l.getLeaderboardId());
      }
    }

    pc.fetchLatestLeaderboardsScore(
            leaderboardIds,
            new ServerScoreSyncListener(this, userId, listener)
    );
    // Started without a listener, so failures reach only the listeners that postScore registered
    // since the last stop.
    LocalLeaderboardUpSyncQueue.getInstance().start();
  }

  /**
   * Callback passed to ServerScoreSyncListener together with this instance and the user id.
   */
  public interface syncServerListener {
    public void onSuccess();

    public void onFailure(GarbevanError error);
  }


}
