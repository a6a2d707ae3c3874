package com.garbevan.api.networklmpl.http.models;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * The social tokens of the session's user, from {"tokens":{"twitter":{"id","token","secret"},...}}.
 * A network that is not linked has no entry in tokens.
 */
public class TokensModel {

	public Map<String, Token> tokens = new HashMap<String, Token>();

	public TokensModel(JSONObject json) {
		JSONObject networks = json.optJSONObject("tokens");
		if (networks == null) {
			return;
		}
		Iterator<?> names = networks.keys();
		while (names.hasNext()) {
			String name = (String) names.next();
			JSONObject token = networks.optJSONObject(name);
			if (token != null) {
				tokens.put(name, new Token(token.optString("id", null), token.optString("token", null), token.optString("secret", null)));
			}
		}
	}

	/**
	 * One id, token and secret triple of this TokensModel.
	 */
	public class Token {

		public String id = null;
		public String token = null;
		public String secret = null;

		public Token(String id, String token, String secret) {
			this.id = id;
			this.token = token;
			this.secret = secret;
		}

	}

}
