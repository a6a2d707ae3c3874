package com.garbevan.api.networklmpl.http;

/**
 * A failed HTTP request (unchecked: WebUiResourceUpdateManager lets it pass): either a response whose status is not 200 (status and body kept), or an
 * exception raised on the way (status 0).
 */
public class HttpFailureException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	
	public int status;
	public String content;
	
	public HttpFailureException(int status, String content) {
		super(content != null ? content : "HTTP " + status);
		this.status = status;
		this.content = content;
	}
	
	public HttpFailureException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
