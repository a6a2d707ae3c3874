/*
 * Fetches a Twitter user's profile image URL through the given HTTPService on a new background
 * thread and posts the result to the main looper, so the listener runs on the UI thread whichever
 * thread called.
 */
package com.garbevan.api.util;

import android.os.Handler;
import android.os.Looper;

import com.garbevan.InternalSettings;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reads public data of social services.
 */
public class SocialServiceConnector {

	public SocialServiceConnector() {
	}

	/**
	 * Looks the Twitter user up in the background and tells the listener the profile image URL
	 * on the main thread.
	 */
	public void getIconUrlFromTwitterId(final HTTPService http, final String twitterId, final SocialServiceConnectorListener listener) {
		// Bound to the main looper rather than the caller's, so this method may be called from a
		// thread without one.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Any failure, network or JSON, is logged and leaves url null, yet the listener is
				// still called.
				String url = null;
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("user_id", twitterId));
					String body = http.getRequestWithUrl(InternalSettings.mTwitterApiBase + "/1/users/show.json", params);
					url = JSONUtil.optString(new JSONObject(body), "profile_image_url", null);
				} catch (Exception e) {
					PNLog.e(LogFilter.SOCIAL, e);
				}
				final String iconUrl = url;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onGetTwitterIconUrl(iconUrl);
					}
				});
			}
		}).start();
	}
}
