package com.garbevan.api.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.List;

/**
 * Looks for the user key that another Garbevan application on the device holds.
 */
public class UserKeyUtil {

	/**
	 * Gets the latest user key found, or null when there is none.
	 */
	public interface FindLatestUserKeyListener {
		void onComplete(String userKey);
	}

	/**
	 * Starts FindUserKeyActivity, which tells the listener, unless a search is already running.
	 */
	public static void findLatestUserKey(Activity activity, FindLatestUserKeyListener listener) {
		if (FindUserKeyActivity.isRunning) {
			return;
		}
		FindUserKeyActivity.isRunning = true;
		FindUserKeyActivity.listener = listener;
		activity.startActivity(new Intent(activity, FindUserKeyActivity.class));
	}

	/**
	 * This activity asks every other application in the device that answers the
	 * user key action for its user key, then notifies the listener of the key
	 * with the latest login time.
	 */
	public static class FindUserKeyActivity extends Activity {
	
		private int availableActivitiesCount = -1;
		private int respondedActivitiesCounter = 0;

		private String latestUserKey = null;
		private long latestLoggedInTimeMillis = -1;

		static UserKeyUtil.FindLatestUserKeyListener listener = null;

		static boolean isRunning = false;

		/*
		 * (non-Javadoc)
		 * @see android.app.Activity#onCreate(android.os.Bundle)
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			final Intent intent = new Intent("com.garbevan.intent.action.GET_USER_KEY");
			final PackageManager pm = this.getPackageManager();
			final List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);
			final ResolveInfo mine = getMyResolveInfo(activities);
			if (mine != null) {
				activities.remove(mine);
			}

			this.availableActivitiesCount = activities.size();
			PNLog.i(LogFilter.USERKEY_UTIL, "Available activities number is " + availableActivitiesCount);

			if (availableActivitiesCount == 0)  {
				listener.onComplete(latestUserKey);
				isRunning = false;
				finish();
			} else {
				isRunning = true;
				sendIntentToAvailableActivities(intent, activities);
			}
		}

		private ResolveInfo getMyResolveInfo(List<ResolveInfo> fromList) {
			for (ResolveInfo resolveInfo: fromList) {
				final ActivityInfo activityInfo = resolveInfo.activityInfo;
				final String packageName = activityInfo.applicationInfo.packageName;
				if (getPackageName().equals(packageName)) {
					// don't call me!
					return resolveInfo;
				}
			}
			return null;
		}

		private void sendIntentToAvailableActivities(Intent baseIntent, List<ResolveInfo> toActivities) {
			final int requestCode = 0;
			for (ResolveInfo res : toActivities) {
				PNLog.i(LogFilter.USERKEY_UTIL, "Send Intent to " + res.activityInfo.packageName + " " + res.activityInfo.name);
				final Intent specifiedIntent = new Intent(baseIntent);
				specifiedIntent.setClassName(res.activityInfo.packageName, res.activityInfo.name);
				startActivityForResult(specifiedIntent, requestCode);
			}

		}

		/* (non-Javadoc)
		 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			PNLog.i(LogFilter.USERKEY_UTIL, "Request:" + requestCode + ". Result:" + resultCode + ". Data:" + (data == null ? "" : data.toString()));

			respondedActivitiesCounter++;
			if (resultCode == Activity.RESULT_OK && data != null) {
				final String key = "com.garbevan.intent.extra.USER_KEY";
				final String timeKey = "com.garbevan.intent.extra.LAST_LOGIN_TIME_MILLIS";
				final long millis = data.getLongExtra(timeKey, 0);
				final String candidateUserKey = data.getStringExtra(key);
				if (candidateUserKey != null && millis > latestLoggedInTimeMillis) {
					latestLoggedInTimeMillis = millis;
					latestUserKey = candidateUserKey;
				}
			}
			if (respondedActivitiesCounter == availableActivitiesCount) {
				// Notify the latest user key to the listener
				listener.onComplete(latestUserKey);

				isRunning = false;
				finish();
			}
		}

	}
}
