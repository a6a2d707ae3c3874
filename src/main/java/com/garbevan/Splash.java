/*
 * Holds one splash entry built either from a server SplashModel or from explicit values, and
 * decides whether the splash may be shown. A splash is active when its display count is under its
 * limit and the given time lies strictly between its start and end. The start and end are kept as
 * strings and parsed again on each check. Entries can be written back out as JSON.
 */
package com.garbevan;

import com.garbevan.api.networklmpl.http.models.SplashModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Splash implements JSONSerializable {

	private int mGameId;
	private int mSplashId;
	/**
	 * Most displays allowed; 0 means no limit.
	 */
	private int mDisplayLimit;
	/**
	 * Counted on the client; always 0 when built from server data.
	 */
	private int mDisplayCount;
	private String mStartAt;
	private String mEndAt;
	private String mLinkUrl;
	private String mImageUrl;
	private String mText;
	private boolean mIsDebug;
	private boolean mIsSubmarine;
	
	public Splash( int gameId, int splashId, int displayLimit, int displayCount, String startAt, String endAt, String imageUrl, String linkUrl, String text, boolean isDebug, boolean isSubmarine ) {
		mGameId = gameId;
		mSplashId = splashId;
		mDisplayLimit = displayLimit;
		mDisplayCount = displayCount;
		mStartAt = startAt;
		mEndAt = endAt;
		mImageUrl = imageUrl;
		mLinkUrl = linkUrl;
		mText = text;
		mIsDebug = isDebug;
		mIsSubmarine = isSubmarine;
	}
	
	
	public Splash( SplashModel splash ) {
		mGameId = splash.game_id;
		mSplashId = splash.id;
		mDisplayLimit = splash.display_limit;
		mDisplayCount = 0; //client only
		mStartAt = splash.start_at;
		mEndAt = splash.end_at;
		mImageUrl = splash.image_url;
		mLinkUrl = splash.link_url;
		mText = splash.text;
		mIsDebug = splash.is_debug;
		mIsSubmarine = splash.is_submarine;
	}
	
	/**
	 * With a limit of 3, a count of 2 is active and a count of 3 is not; a limit of 0 is active at
	 * any count.
	 */
	private boolean isActiveAtCount() {
		return mDisplayLimit == 0 || mDisplayCount < mDisplayLimit; 
	}
	
	/**
	 * The end is exclusive: at exactly the end time the splash is no longer active.
	 */
	private boolean isActiveAtEndTime(Date currentTime) {
		return currentTime.getTime() < stringToDate( mEndAt ).getTime();
	}

	/**
	 * The start is exclusive too: at exactly the start time the splash is not yet active.
	 */
	private boolean isActiveAtStartTime(Date currentTime) {
		Date startTime = stringToDate( mStartAt );
		return startTime.getTime() < currentTime.getTime();
	}

	/**
	 * Returns null for null input and a new empty list for an empty one; every other element is
	 * cast to SplashModel and wrapped.
	 */
	public static List modelsToList( List models ) {
	    List result = null;
	    
	    if (models == null) {
	        result = null;
	    } else if (models.size() == 0) {
          result = new ArrayList(0);
	    } else {
	        result = new ArrayList(models.size());
	        for ( SplashModel model : (List<SplashModel>)models ) {
	            Splash splash = new Splash(model);
	            result.add(splash);
	        }	    
	    }
	    return result;
	}
	
	/**
	 * Accepts a date and time separated by "T" or a space and parses it in the device's default
	 * time zone. On ParseException it prints the stack trace and returns the time of the call
	 * instead. A null string throws NullPointerException at replace.
	 */
	private Date stringToDate( String dateString ) {
		String newDateString = dateString.replace("T", " ");
		Date resultDate = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		try {
			resultDate = sdf.parse(newDateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return resultDate;
	}
	
	public int getDisplayCount() {
		return mDisplayCount;
	}

	public int getDisplayLimit() {
		return mDisplayLimit;
	}

	public String getEndAt() {
		return mEndAt;
	}
	
	public Date getEndAtToDate() {
		return stringToDate(mEndAt);
	}

	public int getGameId() {
		return mGameId;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public String getLinkUrl() {
		return mLinkUrl;
	}
	
	public int getSplashId() {
		return mSplashId;
	}

	public String getStartAt() {
		return mStartAt;
	}
	
	public Date getStartAtToDate() {
		return stringToDate(mStartAt);
	}
	
	public String getText() {
		return mText;
	}
	
	/**
	 * Post-increment returns the old count: a count of 2 returns 2 and leaves 3.
	 */
	public int incrementDisplayCount() {
		return mDisplayCount++;
	}

	/**
	 * The && short-circuits, so the date strings are parsed only while the count is under the
	 * limit.
	 */
	public boolean isActiveAtTime ( Date currentTime ) {
		return 
			isActiveAtCount() && 
			isActiveAtStartTime(currentTime) && 
			isActiveAtEndTime(currentTime);
	}
	
	public boolean isDebug() {
		return mIsDebug;
	}
	
	/**
	 * Expired depends only on the end time, not on the start time or the count.
	 */
	public boolean isExpiredAtTime ( Date currentTime ) {
		return !isActiveAtEndTime(currentTime);
	}
	
	public boolean isSubmarine() {
		return mIsSubmarine;
	}

	public void setDisplayCount( int count ) {
		mDisplayCount = count;
	}
	
	@Override
	public JSONObject toJSONObject() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("game_id", mGameId);
			obj.put("id", mSplashId);
			obj.put("display_limit", mDisplayLimit);
			obj.put("display_count", mDisplayCount);
			obj.put("start_at", mStartAt);
			obj.put("end_at", mEndAt);
			obj.put("link_url", mLinkUrl);
			obj.put("image_url", mImageUrl);
			obj.put("text", mText);
			obj.put("is_debug", mIsDebug);
			obj.put("is_submarine", mIsSubmarine);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	@Override
	public String toString() {
		return String.format("{ gid=%d; sid=%d; displayLimit=%d; displayCount=%d; text=%s; }",
				mGameId, mSplashId, mDisplayLimit, mDisplayCount, mText);
	}
	
}
