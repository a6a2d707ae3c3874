/*
 * Installs web UI resources in the background. It first settles directories left by an earlier
 * run, then imports the bundled defaults if there are no resources. Unless skipDownload is set, it
 * then downloads the listed resources into the cache directory and swaps that in as the resource
 * directory. It may block on a latch until ManifestCheckTask finishes, and it reports the outcome
 * to updateResourceListener from onPostExecute.
 */
package com.garbevan.api.manager;

import android.os.AsyncTask;
import android.os.Handler;

import com.garbevan.GarbevanController;
import com.garbevan.GarbevanError;
import com.garbevan.GarbevanException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class UpdateResourcesTask extends AsyncTask {

	final WebUiResourceUpdateManager manager;
	private final boolean skipDownload;
	private Exception exception;

	UpdateResourcesTask(WebUiResourceUpdateManager manager, boolean skipDownload) {
		this.manager = manager;
		this.skipDownload = skipDownload;
	}

	private Void updateResources() {

		try {

			ProgressForwarder getProgressListener = new ProgressForwarder(this);

			File resourceDirG = new File(manager.getResourceDirectory());
			File oldresourceDirG = new File(manager.getOldResourceDirectory());
			File newresourceDirG = new File(manager.getCacheDirectory());
			File oldnewresourceDirG = new File(manager.getOldCacheDirectory());

			File manifestFileG = new File(manager.getCacheDirectory()
					+ File.separator + "manifest");
			// A manifest in the cache directory is written only after a complete download, so
			// finding one means an earlier run stopped before the swap, and the cache is installed
			// now. Without a manifest, a partial cache is moved to the old cache directory, which
			// downloadResources is given later.
			if (manifestFileG.exists()) {
				if (resourceDirG.exists()) {
					if (oldresourceDirG.exists()) {
						manager.deletePath(oldresourceDirG);
					}
					resourceDirG.renameTo(oldresourceDirG);
					manager.deletePath(oldresourceDirG);
				}
				PNLog.i(LogFilter.UI, "Rename " + newresourceDirG.getPath()
						+ " ---> " + resourceDirG.getParent());
				newresourceDirG.renameTo(resourceDirG);
			} else {
				if (newresourceDirG.exists()) {
					if (oldnewresourceDirG.exists()) {
						manager.deletePath(oldnewresourceDirG);
					}
					newresourceDirG.renameTo(oldnewresourceDirG);
				}
			}

			manager.clearCacheDirectory();

			// When no resource directory exists at this point, the bundled defaults are imported
			// from the archive first.
			if (!resourceDirG.exists()) {
				manager.importDefaultUiResourceFilesFromArchive(getProgressListener);
			}

			if (!skipDownload) {

				List resources;
				List exists;
				String manifestStr;

				// When no check has finished, the task waits for ManifestCheckTask's result
				// instead of checking again. It publishes progress 1, -1, -1, registers a latch on
				// the main thread through LatchRegistrar, and blocks until that latch is counted
				// down.
				if (!manager.mIsUpdateChecked) {

					publishProgress(new Integer[]{1, -1, -1});
					CountDownLatch latch = new CountDownLatch(1);
					Handler handler = new Handler(GarbevanController.getInstance()
							.getAppContext().getMainLooper());
					handler.post(new LatchRegistrar(this, latch));
					latch.await();

					// Checked again after waking so a cancel during the wait ends the task as a
					// GarbevanException.
					if (manager.canceled) {
						throw new GarbevanException(
							new GarbevanError(null, 0, "operation_canceled",
								"extract_canceled", "Extract cancele")
						);
					}

					// No resource list means the check failed (an up-to-date check has an empty
					// list and no manifest): its exception is rethrown as is, otherwise its
					// GarbevanError is wrapped.
					if (manager.lastCheckedManifestResources == null) {
						if (manager.lastCheckedException != null) {
							throw manager.lastCheckedException;
						} else {
							throw new GarbevanException(
									manager.lastCheckedError);
						}
					}

					manifestStr = manager.lastCheckedManifest;
					resources = manager.lastCheckedManifestResources;
					exists = manager.lastCheckedManifestExists;

				} else {

					// When a check has already finished, the manifest is fetched again here, on
					// this background thread, into fresh lists.
					resources = new ArrayList<UrlPathEntry>();
					exists = new ArrayList<UrlPathEntry>();
					manifestStr = manager
							.checkIfUpdateAvaiableWithManifestUrl(GarbevanController
									.getInstance().getCurrentGame()
									.getManifestUrl(), resources, exists);

				}

				// An empty list means there is nothing to download, so the cache directory is
				// deleted and the current resources stay in place.
				if (resources.size() == 0) {

					manager.deletePath(newresourceDirG);

				} else {

					// The new set is built in the cache directory. The steps are: download,
					// validate, copy the unchanged files from the current resources, then require
					// the theme directory named by the game manager before linking it as "theme".
					manager.downloadResources(resources,
							manager.getCacheDirectory(),
							manager.getOldCacheDirectory(), getProgressListener);

					manager.areDownloadedResourceValid(resources,
							manager.getCacheDirectory(), getProgressListener);

					manager.copyExistResources(exists,
							manager.getResourceDirectory(),
							manager.getCacheDirectory(), getProgressListener);

					String themeNameDir = "themes"
							+ File.separator
							+ GarbevanController.getInstance().getGameManager()
									.getThemeName();
					if (!new File(manager.getCacheDirectory() + File.separator
							+ themeNameDir).isDirectory()) {
						PNLog.e(LogFilter.WEBUI_UPDATER, manager
								.getCacheDirectory()
								+ File.separator
								+ themeNameDir + " doesn't exist");
						throw new FileNotFoundException();
					}
					manager.createSymlinkTo(themeNameDir, "theme",
							manager.getCacheDirectory());

					// The manifest is written last, marking the cache as complete for the recovery
					// check at the start of a later run.
					BufferedWriter out = new BufferedWriter(new FileWriter(
							manager.getCacheDirectory() + File.separator
									+ "manifest", false));
					try {
						out.write(manifestStr);
					} finally {
						out.close();
					}

					File oldresourceDir = new File(
							manager.getOldResourceDirectory());
					File resourceDir = new File(manager.getResourceDirectory());

					// The swap moves the current resources to the old directory, then moves the
					// cache into their place.
					if (oldresourceDir.exists()) {
						manager.deletePath(oldresourceDir);
					}

					resourceDir.renameTo(oldresourceDir);

					File newresourceDir = new File(manager.getCacheDirectory());

					newresourceDir.renameTo(resourceDir);

				}

			}

			// The old resource and old cache directories are removed on every run that reaches
			// this point, including runs with skipDownload set.
			File oldresourceDir = new File(manager.getOldResourceDirectory());
			manager.deletePath(oldresourceDir);

			File oldnewresourceDir = new File(manager.getOldCacheDirectory());
			manager.deletePath(oldnewresourceDir);

		} catch (Exception e) {
			// Any failure, including the cancel and check errors raised above, is kept so
			// onPostExecute can report it on the main thread.
			this.exception = e;
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return updateResources();
	}

	@Override
	protected final void onPostExecute(Object result) {

		PNLog.i(LogFilter.WEBUI_UPDATER, "Async task completed");

		// mIsUpdating is cleared on both outcomes. On success the update is no longer marked
		// available, and the manager's background field is set to null.
		manager.mIsUpdating = false;

		if (exception == null) {
			manager.mIsUpdateAvaiable = false;
			manager.background = null;
			if (manager.updateResourceListener != null) {
				manager.updateResourceListener.onSuccess();
			}
		} else {
			if (manager.updateResourceListener != null) {
				if (exception instanceof GarbevanException) {
					manager.updateResourceListener
							.onFailed(((GarbevanException) exception).error);
				} else {
					manager.updateResourceListener.onException(exception);
				}
			}
		}

	}

	@Override
	protected final void onProgressUpdate(Object... values) {
		// The values arrive as the Integer[] passed to publishProgress, holding target, progress
		// and max.
		Integer[] progress = (Integer[]) values;
		if (manager.updateResourceListener != null)
			manager.updateResourceListener.onProgressChanged(progress[0],
					progress[1], progress[2]);
	}

	// Lets listeners in this package publish progress through the protected AsyncTask method.
	final void publishProgressValues(Integer[] values) {
		publishProgress(values);
	}

}
