/*
 * Handles achievement unlocking and point totals for a user by combining a local unlock record
 * (LocalAchievementDB) with the master achievement list from MasterManager. unlock records the ids
 * locally first. It then sends them to the server through an AchievementUnlockTask, but only for a
 * non-guest user with a session. unlocks fetches unlock data in the same way. The static helpers
 * look up master entries by id to show notifications, add up point values and split ids into
 * locked and unlocked for the current user.
 */
package com.garbevan.api.manager;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.garbevan.Achievement;
import com.garbevan.GarbevanController;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.db.LocalAchievementDB;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.AchievementUnlockTask;
import com.garbevan.api.tasks.AchievementUnlocksTask;
import com.garbevan.api.util.StringUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class AchievementManager {
	
	/**
	 * Returns the icon to show for an achievement. A download is tried only when the device is
	 * online and the achievement has an icon URL. The bundled point icon is used whenever that
	 * produces nothing.
	 */
	static Drawable getAchievementIcon( GarbevanController garbevan, Achievement achievement )
	{
		// Downloading icon of achievement unlocked.
		Drawable d = null;
		if( garbevan.isConnectedToNetwork() && achievement.getIconUrl() != null ){
			try{
				
				URL url = new URL( achievement.getIconUrl() );
				
				// Only the last path segment is compared, so a path ending in /icons/missing.png
				// skips the download and falls through to the bundled icon.
				File f = new File( url.getPath() );
				String fileName = f.getName();
				if( !fileName.equals("missing.png") ){
					InputStream is = url.openStream();
					try{
						d = new BitmapDrawable( BitmapFactory.decodeStream( is ) );
					}finally{
						// Closing in finally releases the stream even when decoding throws.
						is.close();
					}
				}
				
			}catch (Exception e) {
				// Bad URLs and I/O errors are only logged, so d stays null and the fallback below
				// applies.
				PNLog.e( LogFilter.ACHIEVEMENT, e );
			}
		}

		// if file is missing icon.
		if( d == null ){
			d = garbevan.getAppContext().getResources().getDrawable( R.drawable.pn_achievement_point_icon );
		}
		return d;
	}
	
	
    /**
     * Throws IllegalArgumentException for a null user, a null service, or a null or empty id list.
     * When nothing is sent, it reports the not-logged-in error to the callback and returns null.
     */
    final public AchievementUnlockTask unlock( User user, HTTPService httpService, List achievementIds, AchievementManagerListener callback ) {
    	if( user == null ){
    		throw new IllegalArgumentException("Invalid parameter is found. (user)");
    	}
    	if( httpService == null ){
    		throw new IllegalArgumentException("Invalid parameter is found. (httpService)");
    	}
    	if ( achievementIds == null || achievementIds.size() == 0 ){
    		throw new IllegalArgumentException("Invalid paramter is found. (achievementIds)");
    	}
    	
    	AchievementUnlockTask task = null;
    	LocalAchievementDB db = LocalAchievementDB.getInstance();
    	// The local record is written before the login check. Guests and users without a session
    	// still get the ids marked unlocked on this device, even though the server call is
    	// skipped.
    	db.unlockAchievements( achievementIds, user.getUserId() );
    	if ( user.isGuest() == false && achievementIds.size() != 0 && GarbevanCore.getInstance().getSessionID() != null ) {
    		AchievementUnlockTask unlockTask = new AchievementUnlockTask( httpService, callback );
			List params = new ArrayList<BasicNameValuePair>();
			params.add( new BasicNameValuePair( "session", GarbevanController.getSessionID() ) );
			// All ids go in one request, joined into a single value by StringUtil.join.
			params.add( new BasicNameValuePair( "achievements", StringUtil.join( achievementIds ) ) );
			task = (AchievementUnlockTask) unlockTask.execute( params );
		} else {
			callback.onFailure( GarbevanError.getNotLoggedInError() );
		}
    	
    	return task;
    }
    
    /**
     * The gameId argument is sent as "game", while the user's own name is sent as "user". Each
     * is omitted when null. Returns null for guests or when there is no active session. A null
     * callback is allowed here.
     */
    final public AchievementUnlocksTask unlocks( User user, HTTPService httpService, String gameId, AchievementManagerListener callback ){
    	
		AchievementUnlocksTask task = null;
		// Unlike unlock, this checks hasActiveSession rather than testing the session id for null.
		if ( user.isGuest() == false && GarbevanCore.getInstance().hasActiveSession() ) {
			AchievementUnlocksTask unlocksTask = new AchievementUnlocksTask( httpService, callback );
			List params = new ArrayList<BasicNameValuePair>();
			params.add( new BasicNameValuePair( "session", GarbevanController.getSessionID() ) );
			if ( user.getUsername() != null )
				params.add( new BasicNameValuePair( "user", user.getUsername() ) );
			if ( gameId != null )
				params.add( new BasicNameValuePair( "game", gameId ) );
			
			task = (AchievementUnlocksTask) unlocksTask.execute(params);
		} else {
			if ( callback != null )
				callback.onFailure( GarbevanError.getNotLoggedInError() );
		}
		return task;
    }
    
    /**
     * Maps each achievement's id to the achievement, and a later entry with the same id replaces
     * the earlier one. A null list gives null, and any element that is not an Achievement throws
     * ClassCastException.
     */
    static private final Map getMapFromList( List list ){
    	if( list != null ){
    		Map map = new HashMap();
    		Iterator iterator = list.iterator();
    		while( iterator.hasNext() ){
    			Achievement achievement = (Achievement)iterator.next();
    			map.put( achievement.getAchievementId(), achievement );
    		}
    		return map;
    	}
    	return null;
    }
    
    private static void showNotification( final GarbevanController garbevan, final Achievement achievement ){
    	
		// Shows the notification on a separate thread.
		new Thread( new AchievementIconLoader( garbevan, achievement ) ).start();
	}
    
    
    /**
     * Shows a notification for each achievement that is not unlocked yet.
     * @return Total points of those achievements
     */
    public static int showUnlockNotification( final GarbevanController garbevan, List achievementIds ){
    	
    	if( garbevan == null ){
    		throw new IllegalArgumentException("Garbevan is null.");
    	}
    	if( achievementIds.size() <= 0 ){
    		throw new IllegalArgumentException("achievementIds is empty.");
    	}
    	int userId = garbevan.getCurrentUser().getUserId();
    	int point = 0;
    	
    	Map map = new HashMap();
    	// The master list is indexed by id so each requested id is a single lookup. Ids absent
    	// from it are ignored below.
    	List masterAchievements = MasterManager.getInstance().getAchievements(); 
		Iterator iterator = masterAchievements.iterator();
		while( iterator.hasNext() ){
			Achievement a = (Achievement)iterator.next();
			map.put( a.getAchievementId(), a );
		}
    	
		LocalAchievementDB db = LocalAchievementDB.getInstance();
    	iterator = achievementIds.iterator();
    	while( iterator.hasNext() ){
    		int achievementId = (Integer)iterator.next();
    		// Only ids that are in the master list and not yet unlocked locally count. Example:
    		// with values A=10 and B=5, the ids [A, B, X], B already unlocked and X unknown, the
    		// result is 10. An id listed twice counts twice, since nothing here marks it unlocked.
    		if( map.containsKey( achievementId ) && !db.isAchievementUnlocked( achievementId, userId ) ){
    			// The config setting only controls the popup; the points are added either way.
    			if( garbevan.getConfig().shouldShowAchievementNotification() ){
    				showNotification( garbevan, (Achievement)map.get( achievementId ) );
    			}
    			point += ((Achievement)map.get( achievementId )).getValue();
    		}
    	}
    	
    	return point;
    }
    
    /**
     * Adds up getValue over the user's unlocked achievements, so ids unlocked locally but missing
     * from the master list add nothing.
     */
    public static int getPointOfUnlockedAchevements(User user){
    	
    	List unlockedAchievements = AchievementManager.getUnlockedAchievements(user);
    	Iterator iterator = unlockedAchievements.iterator();
    	int point = 0;
    	while( iterator.hasNext() ){
    		point += ((Achievement)iterator.next()).getValue(); 
    	}
    	return point;
    }
    
    /**
     * Get the IDs of the given achievements that the current user has not unlocked.
     * @param achievementIds
     * @return Locked achievement IDs
     */
    public static List getLockedAchievements( List achievementIds ){
    	
    	List lockedList = new ArrayList();
    	// A null or empty input gives an empty list, never null. The user is the controller's
    	// current user, and input order and duplicates are kept.
    	if( achievementIds != null && achievementIds.size() > 0 ){
    		
    		GarbevanController p = GarbevanController.getInstance();
        	final int userID = p.getCurrentUser().getUserId();
        	LocalAchievementDB db = LocalAchievementDB.getInstance();
        	
    		Iterator iterator = achievementIds.iterator();
    		while( iterator.hasNext() ){
    			int achievementId = ((Integer) iterator.next()).intValue();
    			 
    			boolean isUnlocked = db.isAchievementUnlocked( achievementId, userID );
    			if( !isUnlocked ){
    				lockedList.add( achievementId );
    			}
    		}
    	}
    	
    	return lockedList;
    }
	
	/**
	 * Get unlocked achievements of specified user.
	 * @param user
	 * @return Unlocked achievement list
	 */
	public static List getUnlockedAchievements(User user) {
		LocalAchievementDB db = LocalAchievementDB.getInstance();
		List aids = db.getUnlockedAchievements(user.getUserId());
		// The result follows master-list order, not unlock order, and each entry is a new
		// Achievement built from its master entry.
		List achievements = new ArrayList( aids.size() );
		List all = MasterManager.getInstance().getAchievements();
		Iterator iterator = all.iterator();
		while( iterator.hasNext() ){
			Achievement achievement = (Achievement)iterator.next();
			if (aids.contains(achievement.getAchievementId()))
				achievements.add( new Achievement( achievement ) );
		}
		return achievements;
	}

	/**
	 * Check if achievement is already unlocked.
	 * @param achievementId
	 * @return True if already unlocked
	 */
	public boolean isUnlockedAchievement(int achievementId) {
		// Only negative ids are rejected; zero is accepted.
		if (achievementId < 0)
			throw new IllegalArgumentException("Invalid achievement ID.");
		
		LocalAchievementDB db = LocalAchievementDB.getInstance();
		User user = GarbevanController.getInstance().getCurrentUser();
		return db.isAchievementUnlocked(achievementId, user.getUserId());
	}

}
