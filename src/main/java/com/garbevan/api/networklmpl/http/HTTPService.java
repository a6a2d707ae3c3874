/*
 * Sends HTTP requests with the Apache HttpClient: GETs whose query string comes from createURI,
 * POSTs with a UTF-8 form body, and GETs that stream the body to a file. Each call creates its own
 * DefaultHttpClient and shuts its connection manager down in a finally block. Any status other
 * than 200 becomes an HttpFailureException carrying the status code and body, and other exceptions
 * are wrapped in one. The user agent is set only while a GarbevanController instance exists.
 */
package com.garbevan.api.networklmpl.http;

import android.net.Uri;

import com.garbevan.InternalSettings;
import com.garbevan.GarbevanController;
import com.garbevan.api.util.StringUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.HeaderGroup;
import org.apache.http.util.EntityUtils;

public class HTTPService {

	/**
	 * Joins six space-separated fields: a fixed client name, "10", the package name, the game
	 * version, the game key and the OS version. It dereferences GarbevanController.getInstance()
	 * without a null check, so both callers check for an instance first.
	 */
	private String getUserAgent() {
		ArrayList<String> userAgent = new ArrayList<String>();
		userAgent.add("garbevan-android");
		userAgent.add("10");
		userAgent.add(InternalSettings.packageName);
		userAgent.add(GarbevanController.getInstance().getConfig().mGameVersion);
		userAgent.add(GarbevanController.getInstance().getConfig().getGameKey());
		userAgent.add(GarbevanController.getInstance().getConfig().getOSVersion());
		return StringUtil.join(userAgent, " ");
	}

	/**
	 * Example: url "/p" with pairs a=1 and b="x y" gives "/p?a=1&b=x%20y". A null url is treated
	 * as empty, and a null or empty list leaves the URL as it is.
	 */
	public URI createURI(String url, List parameters) {

		StringBuffer buffer = new StringBuffer(url == null ? "" : url);
		if (parameters != null && !parameters.isEmpty()) {
			buffer.append('?');
			Iterator iterator = parameters.iterator();
			while (iterator.hasNext()) {
				NameValuePair parameter = (NameValuePair) iterator.next();
				buffer.append(Uri.encode(parameter.getName()))
					.append("=")
					.append(Uri.encode(parameter.getValue()))
					.append('&');
			}
			// Removes the trailing '&'. At least one exists here, because the list is non-empty.
			buffer.deleteCharAt(buffer.length()-1);
		}

		URI u = null;
		try {
			u = new URI(buffer.toString());
		} catch (URISyntaxException e) {
			// createURI declares no throws clause, so HttpFailureException must be unchecked for
			// this to compile.
			throw new HttpFailureException(e);
		}
		return u;
	}

	/**
	 * Takes no query parameters, sets no user agent, and returns the Content-Type header value of
	 * the downloaded body.
	 */
	public String downloadFromUrlToFile(String url, String localPath) throws HttpFailureException {

		try {
			HttpClient httpClient = new DefaultHttpClient();
			try {

				URI u = new URI(url);
				HttpGet httpGet = new HttpGet(u);

				PNLog.i(LogFilter.HTTP_REQUEST, httpGet.getURI().toString());
				httpClient.getParams().setParameter(
						"http.protocol.cookie-policy",
						"rfc2965");
				HttpResponse response = httpClient.execute(httpGet);
				PNLog.i(LogFilter.HTTP_REQUEST, "response status:"
						+ response.getStatusLine().getReasonPhrase());

				// On failure the body is read only to attach it to the exception. A ParseException
				// leaves it null, and consumeContent releases the connection either way.
				if (!isResponseOK(response)) {
					HttpEntity entity = response.getEntity();
					String content = null;
					if (entity != null) {
						try {
							content = EntityUtils.toString(entity);
						} catch (ParseException e) {

						} finally {
							entity.consumeContent();
						}
					}
					throw new HttpFailureException(response.getStatusLine()
							.getStatusCode(), content);
				}
				HttpEntity entity = response.getEntity();

				File file = new File(localPath);
				file.getParentFile().mkdirs();
				file.createNewFile();

				OutputStream out = new FileOutputStream(file);
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}

				return entity.getContentType().getValue();

			} finally {
				// Runs on success and on every failure path, including the exception thrown for a
				// non-200 status.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (HttpFailureException e) {

			// This clause has to stay before the generic one, so an HttpFailureException is
			// rethrown as is instead of being wrapped a second time.
			e.printStackTrace();
			throw e;

		} catch (Exception e) {
			PNLog.e(LogFilter.HTTP_REQUEST, "exception:" + e.getMessage());
			throw new HttpFailureException(e);
		}
	}

	public String getRequestWithUrl(String url, List parameters) throws HttpFailureException {
		return getRequestWithUrl(url, parameters, null);
	}

	public String getRequestWithUrl(String url, List parameters,
			HeaderGroup headerGroup) throws HttpFailureException {

		HttpClient httpClient = new DefaultHttpClient();

		// Built before the try, so a malformed URL reaches the caller directly from createURI,
		// without the logging in the catch blocks below.
		URI u = createURI(url, parameters);

		HttpGet httpGet = new HttpGet(u);

		if (headerGroup != null) {
			httpGet.setHeaders(headerGroup.getAllHeaders());
		}

		try {
			PNLog.i(LogFilter.HTTP_REQUEST, httpGet.getURI().toString());
			httpClient.getParams().setParameter(
					"http.protocol.cookie-policy", "rfc2965");
			if (GarbevanController.getInstance() != null) {
				httpClient.getParams().setParameter(
						"http.useragent", getUserAgent());
			}

			HttpResponse response = httpClient.execute(httpGet);
			String content = null;
			// The body is read before the status check, so a failure still carries what the server
			// sent.
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				try {
					content = EntityUtils.toString(entity);
					PNLog.i(LogFilter.HTTP_REQUEST, content);
				} catch (ParseException e) {

				} finally {
					entity.consumeContent();
				}
			}

			if (isResponseOK(response) == false) {
				throw new HttpFailureException(response.getStatusLine()
						.getStatusCode(), content);
			}

			return content;

		} catch (HttpFailureException e) {
			PNLog.w(LogFilter.HTTP_REQUEST, url + " is failed.");
			throw e;
		} catch (Exception e) {
			PNLog.w(LogFilter.HTTP_REQUEST, "Request:" + url
					+ ". Exception. " + e.getMessage());
			throw new HttpFailureException(e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	public boolean isResponseOK(HttpResponse response) {
		// Only exactly 200 counts as success; 201, 204 and redirects all go to the failure path.
		return response.getStatusLine().getStatusCode() == 200;
	}

	/**
	 * Uses the URL exactly as given; any parameters go into the request body, not the query
	 * string.
	 */
	public String postRequestWithUrl(String url,
			List parameters, HeaderGroup headerGroup) throws HttpFailureException {

		HttpClient httpClient = new DefaultHttpClient();
		URI u = null;
		try {
			u = new URI(url);
		} catch (URISyntaxException e) {
			// Shut down here because the try/finally that normally does this has not been entered
			// yet.
			httpClient.getConnectionManager().shutdown();
			throw new HttpFailureException(e);
		}

		HttpPost httpPost = new HttpPost(u);
		try {
			try {
				if (parameters != null) {
					UrlEncodedFormEntity httpEntity = new UrlEncodedFormEntity(
							parameters, "UTF-8");
					httpPost.setEntity(httpEntity);
				}

				if (headerGroup != null) {
					httpPost.setHeaders(headerGroup.getAllHeaders());
				}
				// Turns off Expect: 100-continue, so the body is sent with the headers without
				// waiting for an interim reply.
				httpPost.getParams().setBooleanParameter(
						"http.protocol.expect-continue", false);

				PNLog.i(LogFilter.HTTP_REQUEST, httpPost.getURI().toString()
						+ "?" + (httpPost.getEntity() != null
								? EntityUtils.toString(httpPost.getEntity()) : ""));
				httpClient.getParams().setParameter(
						"http.protocol.cookie-policy",
						"rfc2965");
				if (GarbevanController.getInstance() != null) {
					httpClient.getParams().setParameter(
							"http.useragent", getUserAgent());
				}

				HttpResponse response = httpClient.execute(httpPost);
				String content = null;
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					try {
						content = EntityUtils.toString(entity);
						PNLog.i(LogFilter.HTTP_REQUEST, content);
					} catch (ParseException e) {
						PNLog.w(LogFilter.HTTP_REQUEST, e.getMessage());
					} finally {
						entity.consumeContent();
					}
				}

				if (isResponseOK(response) == false) {
					throw new HttpFailureException(response.getStatusLine()
							.getStatusCode(), content);
				}
				return content;

			} catch (ClientProtocolException e) {
				PNLog.w(LogFilter.HTTP_REQUEST, "Request:" + url
						+ ". ClientProtocolException. " + e.toString());
				e.printStackTrace();
				throw new HttpFailureException(e);
			} catch (IOException e) {
				PNLog.w(LogFilter.HTTP_REQUEST, "Request:" + url
						+ ". IOException. " + e.toString());
				e.printStackTrace();
				throw new HttpFailureException(e);
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		} catch (HttpFailureException e) {
			PNLog.w(LogFilter.HTTP_REQUEST, "Request:" + url
					+ ". HttpFailureException. " + e.getMessage());
			throw e;
		} catch (Exception e) {
			PNLog.w(LogFilter.HTTP_REQUEST, "Request:" + url
					+ ". Exception. " + e.getMessage());
			e.printStackTrace();
			throw new HttpFailureException(e);
		}

	}
}
