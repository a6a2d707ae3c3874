package com.garbevan.api.networklmpl.http.models;

/**
 * One id, token and secret triple, tied to the TokensModel passed in as owner.
 */
public class TokensModel$Token {

	final TokensModel owner;
	public String id = null;
	public String token = null;
	public String secret = null;

	public TokensModel$Token(TokensModel owner, String id, String token, String secret) {
		this.owner = owner;
		this.id = id;
		this.token = token;
		this.secret = secret;
	}

}
