package com.garbevan.api.manager;

import com.garbevan.Config;
import com.garbevan.GarbevanController;
import com.garbevan.User;
import com.garbevan.api.networklmpl.http.HTTPService;
import com.garbevan.api.networklmpl.http.models.SessionModel;
import com.garbevan.api.tasks.GarbevanTask;
import com.garbevan.api.util.JSONUtil;
import com.garbevan.util.MiscUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates, verifies, keeps alive and deletes sessions on the game server. The game itself is
 * named by the game key in the User-Agent of every request.
 */
public class SessionManager {

	/**
	 * A social network that a session can be created with.
	 */
	public enum SocialServiceType {
		SocialServiceTwitter,
		SocialServiceFacebook
	}

	/**
	 * Creates a session for this device. The verifier proves the game secret without sending it.
	 *
	 * @param option extra parameters sent as they are; may be null.
	 */
	public void create(Config config, String imei, HashMap option, SessionManagerListener listener) {
		long time = MiscUtil.getUnixTime();
		List params = new ArrayList();
		params.add(new BasicNameValuePair("udid", imei));
		params.add(new BasicNameValuePair("verifier", MiscUtil.getVerifier(imei, config.getGameSecret(), (int) time)));
		params.add(new BasicNameValuePair("time", String.valueOf(time)));
		if (option != null) {
			for (Iterator iter = option.entrySet().iterator(); iter.hasNext();) {
				Map.Entry entry = (Map.Entry) iter.next();
				params.add(new BasicNameValuePair(String.valueOf(entry.getKey()), String.valueOf(entry.getValue())));
			}
		}
		request("/session/create", params, listener);
	}

	/**
	 * Creates a session for the user the key belongs to. A null key asks for a new user.
	 */
	public void createByUserkey(Config config, String userKey, SessionManagerListener listener) {
		List params = new ArrayList();
		if (userKey != null) {
			params.add(new BasicNameValuePair("userkey", userKey));
		}
		request("/session/create_by_userkey", params, listener);
	}

	/**
	 * @param account a username or an email address.
	 */
	public void createByPassword(String account, String password, Config config, SessionManagerListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("account", account));
		params.add(new BasicNameValuePair("password", password));
		request("/session/create_by_password", params, listener);
	}

	/**
	 * An account that is not linked to the network fails with the code "not_found".
	 *
	 * @param secret the token secret; Facebook has none and passes null.
	 */
	public void createBySocial(SocialServiceType service, String token, String secret, Config config, SessionManagerListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("network", service == SocialServiceType.SocialServiceTwitter ? "twitter" : "facebook"));
		params.add(new BasicNameValuePair("token", token));
		if (secret != null) {
			params.add(new BasicNameValuePair("token_secret", secret));
		}
		request("/session/create_by_social", params, listener);
	}

	/**
	 * A dead session fails with the code "invalid_session".
	 */
	public void verify(String sessionId, SessionManagerListener listener) {
		request("/session/verify", sessionParams(sessionId), listener);
	}

	public void delete(String sessionId, SessionManagerListener listener) {
		request("/session/delete", sessionParams(sessionId), listener);
	}

	/**
	 * Keeps the session alive. May be called from any thread.
	 */
	public void touch(String sessionId, SessionManagerListener listener) {
		request("/session/touch", sessionParams(sessionId), listener);
	}

	/**
	 * Asks for a new user key; the reply holds it encrypted with the game secret.
	 */
	public void generateUserKey(Config config, long unixTime, SessionManagerListener listener) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("time", String.valueOf(unixTime)));
		params.add(new BasicNameValuePair("verifier", MiscUtil.getSHA(config.getGameSecret() + unixTime)));
		request("/userkey/generate", params, listener);
	}

	private List sessionParams(String sessionId) {
		List params = new ArrayList();
		params.add(new BasicNameValuePair("session", sessionId));
		return params;
	}

	private void request(String api, List params, SessionManagerListener listener) {
		HTTPService service = GarbevanController.getInstance().getHttpService();
		new SessionTask(service, api, listener).execute(params);
	}

	/**
	 * Hands each reply to the callback of its path. A reply with the status "maintenance" or the
	 * code "need_update" goes to its own callback instead of onFailure.
	 */
	private static final class SessionTask extends GarbevanTask {

		SessionTask(HTTPService httpService, String api, SessionManagerListener listener) {
			super(httpService, api, listener, true);
		}

		@Override
		protected void onPostGarbevanExecute(JSONObject json, String originalJson) throws JSONException {
			SessionManagerListener listener = (SessionManagerListener) mListener;
			if (mApi.startsWith("/session/create")) {
				SessionModel model = new SessionModel(json.getJSONObject("session"));
				listener.onSessionCreated(model.id, new User(model), model.game, model.splashes);
			} else if (mApi.equals("/session/verify")) {
				listener.onSessionVerifySuccess();
			} else if (mApi.equals("/session/delete")) {
				listener.onSessionDeleteSuccess();
			} else if (mApi.equals("/session/touch")) {
				listener.onSessionTouchSuccess();
			} else {
				listener.onGeneratedUserKey(json.getString("userkey"));
			}
		}

		@Override
		protected void onPostGarbevanError(JSONObject json, String originalJson) {
			if (JSONUtil.isMaintenance(json)) {
				((SessionManagerListener) mListener).onServerMaintenance();
			} else if ("need_update".equals(json.optString("code"))) {
				((SessionManagerListener) mListener).onSessionNeedUpdate();
			} else {
				super.onPostGarbevanError(json, originalJson);
			}
		}
	}

}
