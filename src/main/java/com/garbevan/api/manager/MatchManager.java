package com.garbevan.api.manager;

import android.content.res.Resources;

import com.garbevan.GameSet;
import com.garbevan.GarbevanController;
import com.garbevan.Match;
import com.garbevan.R;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.tasks.GarbevanTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts and finishes internet matches of a room.
 */
public class MatchManager {

	/**
	 * Shows the grade change of a finished match in the notification bar, under the current
	 * user's grade name.
	 *
	 * @param gradeNum the change of the grade points
	 * @param pointNum the grade points now
	 */
	public static void showGradeNotif(int gradeNum, int pointNum) {
		GarbevanController controller = GarbevanController.getInstance();
		Resources resources = controller.getAppContext().getResources();
		controller.getNotificationManager().show(resources.getDrawable(R.drawable.pn_notification_garbevan_icon),
				controller.getCurrentUser().getGradeName(), resources.getString(R.string.PN_MATCH_Grade_point_changed),
				null, gradeNum, pointNum);
	}

	public void start(String roomId, MatchManagerListener listener) {
		request("/match/start", roomParams(roomId), listener);
	}

	/**
	 * Sends the grade points of each player, {"username": points, ...}, as "results".
	 */
	public void finish(String roomId, GameSet gameSet, MatchManagerListener listener) {
		List params = roomParams(roomId);
		params.add(new BasicNameValuePair("results", gameSet.toJSONObject().toString()));
		request("/match/finish", params, listener);
	}

	private List roomParams(String roomId) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		params.add(new BasicNameValuePair("room", roomId));
		return params;
	}

	private void request(String api, List params, MatchManagerListener listener) {
		HTTPService service = GarbevanController.getInstance().getHttpService();
		new MatchTask(service, api, listener).execute(params);
	}

	/**
	 * Hands the reply of a start or a finish to its callback.
	 */
	private static final class MatchTask extends GarbevanTask {

		MatchTask(HTTPService httpService, String api, MatchManagerListener listener) {
			super(httpService, api, listener, true);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			if (mApi.equals("/match/start")) {
				((MatchManagerListener) mListener).onMatchStartSuccess();
			} else {
				((MatchManagerListener) mListener).onMatchFinishSuccess(new Match(json.optJSONObject("match")));
			}
		}
	}

}
