/*
 * Shows one stored splash in its own activity. onCreate reads the splash id from the intent and
 * looks it up in Preferences. It then decrypts the game key and secret extras, setting them before
 * the superclass onCreate runs. onStart hands the splash and a dismiss listener to the splash
 * manager, or finishes the activity when no splash was found.
 */
package com.garbevan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garbevan.api.manager.SplashManagerListener;
import com.garbevan.api.util.Aes256;
import com.garbevan.api.util.Preferences;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

public class SplashActivity extends GarbevanActivity {
	
	private Activity 	mActivity;
	private Context 	mContext;

	private String mGameKey;
	private String mGameSecret;
	
	private Splash mSplash;
	
	private SplashManagerListener mListener = new SplashDismissListener(this);
	
	/**
	 * Left empty, so this activity adds no notification bar view.
	 */
	@Override
	protected void addNotificationBarView() {}
	
	@Override
	protected Config getGameConfig() {
		// Uses the decrypted key and secret, which stay null when no splash was found.
		return new Config(mContext, mGameKey, mGameSecret, "", null);
	}

	private Splash getSplashAtID( int sid ) {
		// Linear scan that returns the first splash with a matching id, or null.
		List<Splash> splashes = Preferences.getAllSplashes(mContext);
		for ( Splash s : splashes ) {
			if ( s.getSplashId() == sid ) {
				return s;
			}
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		PNLog.d(LogFilter.SPLASH, "Start");
		
		mActivity = this;
		mContext = this;
		
		Intent intent = getIntent();
		
		// -1 marks a missing extra; no lookup happens then, and onStart finishes the activity.
		int sid = intent.getIntExtra("splash_id", -1);
		if ( sid != -1 ) {
			mSplash = getSplashAtID( sid );
			if ( mSplash != null ) {
				// The splash's start-time string is the key input to Aes256.decryptString for both
				// extras.
				mGameKey = Aes256.decryptString( mSplash.getStartAt(), intent.getStringExtra("game_key") );
				mGameSecret = Aes256.decryptString( mSplash.getStartAt(), intent.getStringExtra("game_secret") );				
			} else {
				PNLog.w( LogFilter.SPLASH, "Splash doesn't exist in Preference.");
			}
		}

		super.onCreate(savedInstanceState);
		
		
	}

	@Override
	public void onStart() {
		super.onStart();
		if ( mSplash != null ) {
			GarbevanController pc = GarbevanController.getInstance();
			pc.getSplashManager().showSplash(mContext, mActivity, mSplash, mListener);
		} else {
			PNLog.w(LogFilter.SPLASH, "Splash doesn't exist in Preferece." );
			finish();
		}
	}
	
}
