/*
 * Wraps a GarbevanError in a checked exception whose message is the error's message, or null.
 */
package com.garbevan;

/**
 * Checked exception that carries a GarbevanError.
 */
public class GarbevanException extends Exception {

	private static final long serialVersionUID = 1L;

	public GarbevanError error;

	public GarbevanException(GarbevanError error) {
		super(error != null ? error.message : null);
		this.error = error;
	}
}
