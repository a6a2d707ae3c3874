package com.garbevan.api.manager;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.UserModel;
import com.garbevan.api.tasks.GarbevanTask;
import com.garbevan.api.tasks.SocialTokensTask;
import com.garbevan.api.tasks.SocialUnlinkTask;
import com.garbevan.util.MiscUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Links the current user to social networks and reads the tokens stored for them.
 */
public class SocialServiceManager {

	/**
	 * Reads the stored tokens. The verifier, an HMAC-SHA1 of the session id keyed with the game
	 * secret, proves that the game asks for them.
	 *
	 * @return the task, or null when the verifier could not be made.
	 */
	public SocialTokensTask tokens(String gameSecret, SocialServiceManagerListener listener) {
		String session = GarbevanController.getSessionID();
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", session));
		try {
			params.add(new BasicNameValuePair("verifier", MiscUtil.getSHA1WithSecret(session, gameSecret)));
		} catch (Exception e) {
			listener.onException(e);
			return null;
		}
		return (SocialTokensTask) new SocialTokensTask(http(), listener).execute(params);
	}

	/**
	 * @param network "twitter" or "facebook"
	 */
	public SocialUnlinkTask unlink(String network, SocialServiceManagerListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		params.add(new BasicNameValuePair("network", network));
		return (SocialUnlinkTask) new SocialUnlinkTask(http(), listener).execute(params);
	}

	/**
	 * @param tokenSecret sent only when not null
	 * @param importGraph whether the server follows the user's friends; sent only when not null
	 */
	public void link(String network, String token, String tokenSecret, Boolean importGraph, SocialServiceManagerListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", GarbevanController.getSessionID()));
		params.add(new BasicNameValuePair("network", network));
		params.add(new BasicNameValuePair("token", token));
		if (tokenSecret != null) {
			params.add(new BasicNameValuePair("token_secret", tokenSecret));
		}
		if (importGraph != null) {
			params.add(new BasicNameValuePair("import", importGraph.toString()));
		}
		new SocialLinkTask(http(), listener).execute(params);
	}

	private static HTTPService http() {
		return GarbevanController.getInstance().getHttpService();
	}

	/**
	 * Posts to "/social/link" and hands over the updated user.
	 */
	private static final class SocialLinkTask extends GarbevanTask {

		SocialLinkTask(HTTPService httpService, SocialServiceManagerListener listener) {
			super(httpService, "/social/link", listener, true);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			((SocialServiceManagerListener) mListener).onLinkSuccess(new UserModel(json.getJSONObject("user")));
		}
	}

}
