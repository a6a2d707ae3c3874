package com.garbevan.api.tasks;

import com.garbevan.api.manager.UserManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import org.json.JSONObject;

/**
 * Posts one funnel step to "/user/track_funnel". The listener may be null.
 */
public class TrackFunnelTask extends GarbevanTask {

    private final String mStep;

    public TrackFunnelTask(HTTPService httpService, String step, UserManagerListener listener) {
        super(httpService, "/user/track_funnel", listener, true);
        mStep = step;
    }

    protected void onPostGarbevanExecute(JSONObject json, String originalJson) {
        if (mListener != null) {
            // The step the server confirms; the sent step when the reply names none.
            ((UserManagerListener) mListener).onUserTrackFunnelSuccess(json.optString("step", mStep));
        }
    }
}
