package com.garbevan.api.util;

/**
 * Gets the profile image URL of a Twitter user, or null when it could not be read.
 */
public interface SocialServiceConnectorListener {
	public void onGetTwitterIconUrl(String url);
}
