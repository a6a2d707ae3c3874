/*
 * Runs a request for a NativeRequest and walks the JSON reply; for each nested "user" object it
 * asks the user manager for an icon URL, then writes the reply back to the request and fires its
 * callback. callCount counts lookups started and completeCount counts lookups finished, the latter
 * advanced by UserIconListener. length stays -1 until the walk ends, so the callback fires only
 * once every lookup has reported. If any icon URL was added, the rewritten JSON is sent; otherwise
 * the original reply text is.
 */
package com.garbevan.api.tasks;

import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.manager.NullManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeRequest;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeRequestTask extends GarbevanTask {

    private JSONObject result;
    final NativeRequest mRequest;
    int callCount = 0;
    int completeCount = 0;
    /**
     * Stays -1 until onPostGarbevanExecute finishes the walk, so lookups that complete during the
     * walk cannot trigger the callback early.
     */
    int length = -1;
    boolean isChanged = false;
    String originalJson;

    public NativeRequestTask(HTTPService httpService, String api, final NativeRequest request) {
        // Wraps the request's default listener in a NullManagerListener and passes false for
        // isPOST.
        super(httpService, api, new NullManagerListener(request.defaultManagerListener), false);
        mRequest = request;
    }

    /**
     * Walks each element and recurses into nested objects and arrays; a JSONException on one
     * element is printed and the walk moves on to the next.
     */
    private JSONArray dictionaryByAppendingUserIconURL(JSONArray array) {
        int length = array.length();
        for (int i = 0; i < length; i++) {
            try {
                Object val = null;
                Object obj = array.get(i);
                if (obj instanceof JSONObject) {
                    val = dictionaryByAppendingUserIconURL((JSONObject) obj);
                } else if (obj instanceof JSONArray) {
                    val = dictionaryByAppendingUserIconURL((JSONArray) obj);
                }
                if (val != null) array.put(i, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array;
    }

    private JSONObject dictionaryByAppendingUserIconURL(JSONObject json) {
        Iterator iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next().toString();
            // A user object is handed to the icon lookup and is not walked any further.
            if (key.equals("user")) {
                try {
                    JSONObject object = json.getJSONObject("user");
                    json.put("user", userDictionaryByAppendingUserIconURL(object));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (key.equals("pending_friends")) {
                // friend lists are left as they are
            } else if (key.equals("friends")) {
                // friend lists are left as they are
            } else {
                try {
                    Object val = null;
                    Object obj = json.get(key);
                    if (obj instanceof JSONObject) {
                        val = dictionaryByAppendingUserIconURL((JSONObject) obj);
                    } else if (obj instanceof JSONArray) {
                        val = dictionaryByAppendingUserIconURL((JSONArray) obj);
                    }
                    if (val != null) json.put(key, val);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return json;
    }

    private JSONObject userDictionaryByAppendingUserIconURL(JSONObject json) {
        User user = new User();
        try {
            final UserModel u = new UserModel(json);
            user.updateFieldsFromUserModel(u);
            // Counted only after the UserModel parses, so a user that fails to parse adds no
            // pending lookup.
            callCount++;
            GarbevanController.getInstance().getUserManager()
                    .getImageURLForUser(user, new UserIconListener(this, json));

        } catch (JSONException e) {
            PNLog.e(LogFilter.WEBUI_REQUEST, "Failed Get UserModel.");
            e.printStackTrace();
        }
        // The same object is returned; UserIconListener adds the icon URL to it later, if there is
        // one.
        return json;
    }

    public void cancel() {
        // Passing false lets a running request finish, and the NativeRequest is cancelled as well.
        super.cancel(false);
        mRequest.cancel();
    }

    @Override
    protected void onPostGarbevanExecute(JSONObject json, String originalJSON) {
        result = json;
        dictionaryByAppendingUserIconURL(json);
        originalJson = originalJSON;

        // For example, a reply with three user objects gives callCount 3; if two lookups have
        // already finished, completeCount is 2 and onComplete waits for the third.
        length = callCount;
        onComplete();
    }

    void onComplete() {
        // With no users, length and completeCount are both 0, so the callback fires at once with
        // the original text.
        if (length != completeCount) return;
        // isChanged is set only when some lookup added an icon_url, so an untouched reply goes
        // back as the original string.
        if (isChanged) {
            mRequest.response = result.toString();
        } else {
            mRequest.response = originalJson;
        }
        mRequest.performCallback();
    }

}
