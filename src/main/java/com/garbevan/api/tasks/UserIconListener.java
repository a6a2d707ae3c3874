/*
 * Handles the result of one icon URL lookup for a NativeRequestTask: it writes a non-null icon_url
 * into the user object it was built with and advances the task's completion count.
 */
package com.garbevan.api.tasks;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import org.json.JSONException;
import org.json.JSONObject;

final class UserIconListener implements UserManager.getImageURLUserListener {

    final NativeRequestTask task;
    private final JSONObject userObject;

    UserIconListener(NativeRequestTask task, JSONObject obj) {
        this.task = task;
        userObject = obj;
    }

    @Override
    public final void onComplete(User user) {
        // Counted before anything else, so a null user or a failed put still counts as finished
        // and the task is not left waiting.
        task.completeCount++;

        try {
            if (user != null) {
                String url;
                if ((url = user.getIconUrl()) != null) {
                    // Flags the task to send the rewritten JSON instead of the original text.
                    task.isChanged = true;
                    userObject.put("icon_url", url);
                }
            }

        } catch (JSONException e) {
            PNLog.e(LogFilter.WEBUI_REQUEST, "catch Exception");
            e.printStackTrace();
        }
        // Called after every lookup; the task itself decides whether all lookups have finished.
        task.onComplete();
    }
}
