/*
 * Downloads an icon in the background, files it in the icon cache under a name built from the key,
 * and then, on the main thread, points the current user at the cached copy. The download lands at
 * a temporary path first. The value it returns chooses the file extension, any earlier cached file
 * for the key is deleted, and the temporary file is renamed into the cache. An HTTP failure sets a
 * flag that skips the main-thread updates.
 */
package com.garbevan;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.webkit.MimeTypeMap;

import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.api.util.Preferences;

import java.io.File;

/**
 * Saves the downloaded icon in the specified directory
 */
final class IconDownloadTask extends AsyncTask<Object, Void, Void> {
    final GarbevanController controller;
    private final String path;
    private final String url;
    private final String key;
    private final WebUiResourceUpdateManager manager;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
     * doInBackground returns, so the value set there is seen.
     */
    private boolean failed;

    IconDownloadTask(GarbevanController controller, String url, String path, WebUiResourceUpdateManager manager, String key) {
        this.controller = controller;
        this.url = url;
        this.path = path;
        this.manager = manager;
        this.key = key;
    }

    @Override
    protected Void doInBackground(Object... params) {
        Void ret = null;
        try{
            // The value returned by the download is treated as a MIME type; if no extension is
            // found for it, the result is null and the code falls back to png.
            final String ext = 
                MimeTypeMap.getSingleton().getExtensionFromMimeType(
                    controller.mHttpService.downloadFromUrlToFile(url, path));
            String extension = ext == null ? "png" : ext;
            // The elapsed-realtime stamp gives successive downloads for one key different names,
            // e.g. key 42 becomes 42.<millis>.png.
            File f = new File(manager.getCachedIconDirectory() + File.separator + key + "." + SystemClock.elapsedRealtime() + "." + extension);
            // The previous cached file for this key is removed before the new file is moved in.
            String old = manager.getCachedIconPath(key);
            if (old != null) {
                new File(old).delete();
            }
            new File(path).renameTo(f);
        } catch (HttpFailureException e) {
            failed = true;
            e.printStackTrace();
        }            
        return ret;
    }

    @Override
    protected void onPostExecute(Void result) {
        // This runs on the main thread; the user's icon URL and the saved URL are updated only
        // when the download succeeded.
        if (failed) {
            return;
        }
        controller.getCurrentUser().setIconUrl(manager.getCachedIconUrl(key));
        Preferences.saveUserIconUrl(controller.mAppContext, key, url);
    }
}
