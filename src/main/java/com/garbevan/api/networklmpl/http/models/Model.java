package com.garbevan.api.networklmpl.http.models;

/**
 * Base of the models built from the server's JSON.
 */
public class Model {

	public Model() {
	}

}
