package com.garbevan.api.tasks;

import com.garbevan.Membership;
import com.garbevan.api.manager.RoomManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.MembershipModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts to "/room/join" and hands on the room's memberships.
 */
public class RoomJoinTask extends GarbevanTask {

    public RoomJoinTask(HTTPService httpService, RoomManagerListener listener) {
        super(httpService, "/room/join", listener, true);
    }

    /**
     * A missing "memberships" array gives an empty list.
     */
    private List getMemberships(JSONArray membershipArray) throws JSONException {
        List memberships = new ArrayList();
        for (int i = 0; membershipArray != null && i < membershipArray.length(); i++) {
            memberships.add(new Membership(new MembershipModel(membershipArray.getJSONObject(i))));
        }
        return memberships;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
        ((RoomManagerListener) mListener).onRoomJoinSuccess(getMemberships(json.optJSONArray("memberships")));
    }
}
