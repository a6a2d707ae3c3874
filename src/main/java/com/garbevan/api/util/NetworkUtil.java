package com.garbevan.api.util;

import com.garbevan.GarbevanError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkUtil {

	private static final Pattern S3_ERROR = Pattern.compile(
			"<Error>\\s*<Code>(.*?)</Code>\\s*<Message>(.*?)</Message>", Pattern.DOTALL);

	/**
	 * True when the body is an Amazon S3 error document, which S3 sends instead of the file.
	 */
	public static boolean isS3ErrorXml(String body) {
		return body != null && S3_ERROR.matcher(body).find();
	}

	/**
	 * The error of an S3 error document: code "s3_error", the S3 code as subcode and its message.
	 * Null when the body is none.
	 */
	public static GarbevanError getS3Error(String body) {
		Matcher matcher = S3_ERROR.matcher(body == null ? "" : body);
		return matcher.find() ? new GarbevanError(null, 0, "s3_error", matcher.group(1), matcher.group(2)) : null;
	}
}
