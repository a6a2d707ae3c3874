package com.garbevan.api.manager;

import com.garbevan.GarbevanError;

import java.util.List;

/**
 * Hears the manifest check and the resource update of WebUiResourceUpdateManager. Every method
 * does nothing here; subclasses override the ones they need.
 */
public class WebUiResourceUpdateManagerListener {

	/**
	 * @param resources the UrlPathEntry list of files to download; empty when up to date.
	 */
	public void onAvailable(List resources, String manifest) {
	}

	public void onProgressChanged(int phase, int progress, int max) {
	}

	public void onSuccess() {
	}

	public void onFailed(GarbevanError error) {
	}

	public void onException(Exception e) {
	}

}
