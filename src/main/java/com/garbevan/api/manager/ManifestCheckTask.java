/*
 * Checks a manifest URL off the main thread for web UI resources to download, then publishes the
 * result on the main thread. The result goes to the optional listener and into the manager's
 * lastChecked fields, and it releases any latch registered through LatchRegistrar. LatchRegistrar
 * and onPostExecute both run on the main thread, so a latch is registered either before or after
 * this result, never during it.
 */
package com.garbevan.api.manager;

import android.os.AsyncTask;

import com.garbevan.GarbevanError;
import com.garbevan.GarbevanException;

import java.util.ArrayList;
import java.util.List;

final class ManifestCheckTask extends AsyncTask {

	private List resources = new ArrayList<UrlPathEntry>();
	private List existingResources = new ArrayList<UrlPathEntry>();
	private Exception exception = null;
	private final WebUiResourceUpdateManagerListener listener;
	private final String manifestUrl;

	ManifestCheckTask(WebUiResourceUpdateManager webUiResourceUpdateManager,
			String manifestUrl, WebUiResourceUpdateManagerListener listener) {
		this.manager = webUiResourceUpdateManager;
		this.manifestUrl = manifestUrl;
		this.listener = listener;
	}

	private String checkManifest() {
		String manifest = null;
		// Any exception is kept instead of thrown, so onPostExecute can report it on the main
		// thread. The manifest then stays null.
		try {
			manifest = manager.checkIfUpdateAvaiableWithManifestUrl(manifestUrl, resources,
					existingResources);
		} catch (Exception e) {
			exception = e;
		}
		return manifest;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return checkManifest();
	}

	@Override
	protected final void onPostExecute(Object result) {

		String manifest = (String) result;

		// Results of an earlier check are cleared first, so a failed check leaves no stale
		// resource list for a waiter to read.
		manager.lastCheckedManifest = null;
		manager.lastCheckedManifestExists = null;
		manager.lastCheckedManifestResources = null;
		manager.lastCheckedError = null;
		manager.lastCheckedException = null;

		if (exception != null) {

			exception.printStackTrace();

			if (exception instanceof GarbevanException) {
				GarbevanException garbevanException = (GarbevanException) exception;
				GarbevanError error = garbevanException.error;
				if (listener != null) {
					listener.onFailed(error);
				}
				// A failure is stored only when a waiter registered a latch, and before countDown
				// so the waiter reads it once await returns.
				if (manager.checkResourceLatch != null) {
					manager.lastCheckedError = error;
					manager.checkResourceLatch.countDown();
				}
			} else {
				if (listener != null) {
					listener.onException(exception);
				}
				if (manager.checkResourceLatch != null) {
					manager.lastCheckedException = exception;
					manager.checkResourceLatch.countDown();
				}
			}

		} else {

			// An update counts as available when at least one resource is listed. mIsUpdateChecked
			// is set only on this success path.
			manager.mIsUpdateAvaiable = (resources.size() > 0);
			if (listener != null) {
				listener.onAvailable(resources, manifest);
			}
			manager.mIsUpdateChecked = true;
			// Stored even with no latch yet: a waiter that registers later is counted down at once
			// by LatchRegistrar and reads them.
			manager.lastCheckedManifest = manifest;
			manager.lastCheckedManifestResources = resources;
			manager.lastCheckedManifestExists = existingResources;
			if (manager.checkResourceLatch != null) {
				manager.checkResourceLatch.countDown();
			}

		}
		// The latch is dropped after every outcome, so a later check never counts down a waiter
		// that was already released.
		manager.checkResourceLatch = null;
	}

	final WebUiResourceUpdateManager manager;
}
