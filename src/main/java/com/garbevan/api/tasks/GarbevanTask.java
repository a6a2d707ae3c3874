/*
 * Base for API tasks: it joins an API path to the endpoint base, keeps the listener and the
 * session id current at construction, and routes each parsed JSON reply. onPostExecute sends a
 * status-OK reply to the subclass's onPostGarbevanExecute and anything else to
 * onPostGarbevanError, then calls onComplete. Any exception thrown along the way, subclass parsing
 * included, goes to onException instead and skips onComplete. Static helpers turn reply arrays
 * into users, memberships and ownerships.
 */
package com.garbevan.api.tasks;

import com.garbevan.InternalSettings;
import com.garbevan.ItemOwnership;
import com.garbevan.Membership;
import com.garbevan.User;
import com.garbevan.GarbevanCore;
import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.MembershipModel;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GarbevanTask extends JsonTask {

    protected final ManagerListener mListener;
    protected final String mApi;
    
    /**
     * Captured when the task is built, so a later invalid_session error can tell whether the
     * session has changed since then.
     */
    private final String sessionID;

    public GarbevanTask(HTTPService httpService, String api, ManagerListener listener, boolean isPOST) {
        super(httpService, InternalSettings.mEndpointBase + api, isPOST);
        mApi = api;
        mListener = listener;
        sessionID = GarbevanCore.getInstance().getSessionID();
    }

    abstract protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException;

    protected void onPostGarbevanError(JSONObject json, String originalJson) {
        // The status is passed as 0, and the URI may be null (see getURIOfAPI).
        GarbevanError error = new GarbevanError(getURIOfAPI(), 0, json);
        if (mListener != null) {
            mListener.onFailure(error);
        }
        
        // The session is marked inactive only when the current session is still the one this task
        // started with; an invalid_session reply for an older session leaves a newer one active.
        if (error.code != null && error.code.equals("invalid_session")) {
            String SID = GarbevanCore.getInstance().getSessionID();
            if (SID != null && SID.equals(sessionID))
                GarbevanCore.getInstance().setHasActiveSession(false);
        }
    }

    @Override
    protected void onPostExecute(JSONObject json, String originalJson) {
        try {
            if (JSONUtil.isStatusOK(json)) {
                onPostGarbevanExecute(json, originalJson);
            } else {
                onPostGarbevanError(json, originalJson);
            }
            // onComplete runs after both success and error handling, but not after an exception,
            // because the catch below skips it.
            if (mListener != null) {
                mListener.onComplete();
            }
        } catch (Exception e) {
            // Any exception, including a JSONException from onPostGarbevanExecute or one thrown
            // inside a listener, becomes an onException call.
            onPostExecute(e);
        }
    }

    @Override
    protected void onPostExecute(Exception e) {
        PNLog.w(LogFilter.HTTP_REQUEST, "Request " + mApi + " is Failed. "
                + (e == null ? "Exception is null" : e.toString()));
        if (mListener != null) {
            mListener.onException(e);
        }
    }

    /**
     * Returns null if the path does not form a valid URI, in which case GarbevanError receives a
     * null URI.
     */
    private URI getURIOfAPI() {
        URI uri = null;
        try {
            uri = new URI(InternalSettings.mEndpointBase + mApi);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * The users of a reply's array, as a new ArrayList, so listeners may remove entries from it.
     */
    static ArrayList getUsers(JSONArray userArray) throws JSONException {
        ArrayList users = new ArrayList();
        for (int i = 0; i < userArray.length(); i++) {
            // getJSONObject throws if an element is not an object, which aborts the whole list.
            users.add(new User(new UserModel(userArray.getJSONObject(i))));
        }
        return users;
    }

    /**
     * The memberships of a reply's array; a missing array gives an empty list.
     */
    static List getMemberships(JSONArray membershipArray) throws JSONException {
        List memberships = new ArrayList();
        for (int i = 0; membershipArray != null && i < membershipArray.length(); i++) {
            memberships.add(new Membership(new MembershipModel(membershipArray.getJSONObject(i))));
        }
        return memberships;
    }

    /**
     * The ownerships of a reply's array, keyed by item id.
     */
    static HashMap getOwnerships(JSONArray ownershipArray) throws JSONException {
        HashMap ownerships = new HashMap();
        for (int i = 0; i < ownershipArray.length(); i++) {
            JSONObject object = ownershipArray.getJSONObject(i);
            // getString and getInt throw JSONException if an entry lacks item_id or quantity; when
            // an item_id repeats, only the last entry is kept.
            String itemId = object.getString("item_id");
            ownerships.put(itemId, new ItemOwnership(itemId, object.getInt("quantity")));
        }
        return ownerships;
    }
}
