/*
 * Produces OAuth 1.0-style request pieces: random nonces, the Authorization header value and an
 * HMAC-SHA1 signature. sign sorts a copy of the parameters and joins them through
 * getParametersString. It then builds the base string method&url&parameters, with the url and
 * parameter parts passed through percentEncode, which keeps only unreserved ASCII characters. The
 * signing key is the encoded client secret and the encoded user token joined by &. The header
 * builder and the signer share percentEncode, so names and values are encoded the same way in
 * both.
 */
package com.garbevan.api.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.message.BasicNameValuePair;

public class OAuthUtil {
	/**
	 * One SecureRandom shared by all nonce calls.
	 */
	private static Random random = new SecureRandom();

	/**
	 * Builds name="value" pairs separated by comma and space, e.g. (oauth_nonce, a b) gives OAuth
	 * oauth_nonce="a%20b"; the final substring drops the trailing comma and space, so the list is
	 * expected to hold at least one pair.
	 */
	public static String createOAuthHeaderParameter(final List<BasicNameValuePair> list) {
		StringBuilder builder = new StringBuilder();
		builder.append("OAuth ");
		for (BasicNameValuePair param : list) {
	        builder.append(percentEncode(param.getName()));
	        builder.append("=\"");
	        builder.append(percentEncode(param.getValue()));
	        builder.append("\", ");
        }
		return builder.substring(0, builder.length() - 2);
	}

	public static String getNonce() {
		// nextInt(25) yields 0 to 24, so the nonce is 8 to 32 characters long.
		int length = random.nextInt(25) + 8;
		StringBuilder builhder = new StringBuilder(length);
		for(int i = 0; i < length; i++) {
			// Each of the 62 values maps to one alphanumeric character: 0-25 to a-z, 26-51 to A-Z,
			// 52-61 to 0-9; e.g. j=30 gives 65+4, which is E, and j=55 gives 48+3, which is 3.
			int j = random.nextInt(62);
			if(j < 26)
			{
				builhder.append((char)(j + 97));
				continue;
			}
			if(j < 52)
			{
				builhder.append((char)((j + 65) - 26));
				continue;
			}
			builhder.append((char)((j + 48) - 26 - 26));
		}

		return builhder.toString();
	}

	/**
	 * Joins the encoded pairs as name=value with & in list order; deleting the last character
	 * drops the trailing &, so at least one pair is needed.
	 */
	private static String getParametersString(final List<BasicNameValuePair> list) {
		StringBuilder builder = new StringBuilder();
		for (BasicNameValuePair param : list) {
            builder.append(percentEncode(param.getName()));
            builder.append('=');
            builder.append(percentEncode(param.getValue()));
            builder.append('&');
        }
		return builder.deleteCharAt(builder.length() - 1).toString();
	}

	public static String percentEncode(final String url) {
			try {
				// Works on UTF-8 bytes so a multi-byte character becomes several escapes, e.g. é
				// (bytes C3 A9) gives %C3%A9, and a space gives %20.
				byte[] bARR = url.getBytes("UTF-8");
			    StringBuilder builder = new StringBuilder();
			    int i = 0 ;
			    int length = bARR.length ;
			    while( i < length ) {
					// Bytes of non-ASCII characters are negative and cast to chars that are not
					// ASCII letters or digits, so they fall to the escape branch, where & 255
					// turns the byte into its unsigned 0-255 value for two-digit uppercase hex.
					char c_byte = (char)bARR[i];
					if(Character.isLowerCase(c_byte) || Character.isUpperCase(c_byte) || Character.isDigit(c_byte) || c_byte == '-' || c_byte == '.' || c_byte == '_' || c_byte == '~')
					{
						builder.append(c_byte);
					} else {
						builder.append('%').append(String.format("%02X", bARR[i] & 255));
					}
					i++;
				}
			    return builder.toString();
			
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Reached only if UTF-8 is unsupported.
			return null;
	}

	public static String sign(boolean isPost, String url, final List<BasicNameValuePair> params, String clientSecret, String userToken) {
		// Sorting a copy leaves the caller's list in its original order.
		final List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>( params );
		
		Collections.sort(parameters, new ParameterComparator());
		StringBuilder builder = new StringBuilder();

		builder.append(isPost ? "POST" : "GET");
		builder.append('&');
		builder.append(percentEncode(url));
		builder.append('&');
		// The parameter string is encoded again as a whole, so a=b c becomes a=b%20c and then
		// a%3Db%2520c in the base string.
		builder.append(percentEncode(getParametersString(parameters)));
		try {
			Mac mac;
			mac = Mac.getInstance("HmacSHA1");
			// The key is the encoded secret, then &, then the encoded token or nothing when the
			// token is null, so a request without a user token still ends its key with &.
			mac.init(new SecretKeySpec(new StringBuilder(String.valueOf(percentEncode(clientSecret))).append('&').append(userToken == null ? "" : percentEncode(userToken)).toString().getBytes(), "HmacSHA1"));
		    mac.update( builder.toString().getBytes() );
		    return Base64.encodeToString(mac.doFinal(), 2);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		}
		// null means HmacSHA1 was unavailable or the key was rejected.
		return null;
	}

}
