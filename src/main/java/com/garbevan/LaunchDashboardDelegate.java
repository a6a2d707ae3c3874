package com.garbevan;

/**
 * Opens the dashboard at the given page URL.
 */
public interface LaunchDashboardDelegate {
	public void launchDashboardDelegate(String url);
}
