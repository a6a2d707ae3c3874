package com.garbevan.ui;

import android.net.Uri;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.DashboardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects the dashboard's pages to the native controllers.
 * A page sends a request by navigating to
 * "garbevan://native/&lt;controller&gt;/&lt;selector&gt;?guid=&lt;callback id&gt;[&amp;key=value...]".
 * Requests that answer later (waitForServerResponse) or stay open (keepRequest) are held here
 * until they are performed or cancelled.
 */
public class NativeConnection {

	private static final String SCHEME = "garbevan";

	private static final List mRequests = new ArrayList();

	public static boolean isNativeRequest(String url) {
		return url != null && SCHEME.equalsIgnoreCase(Uri.parse(url).getScheme());
	}

	/**
	 * Builds the request for url and runs it.
	 * @return false when url has no controller path or no query, so no request can be built
	 */
	public static boolean nativeActionWithWebView(String url, NativeRequestController controller, DashboardView dashboard) {
		Uri uri = Uri.parse(url);
		if (uri.getPathSegments().isEmpty() || uri.getQuery() == null) {
			return false;
		}
		NativeRequest request = new NativeRequest(url, controller, dashboard);
		request.run();
		return true;
	}

	public static synchronized void pushRequest(NativeRequest r) {
		if (!mRequests.contains(r)) {
			mRequests.add(r);
		}
	}

	public static synchronized void pullRequest(NativeRequest r) {
		mRequests.remove(r);
	}

	/**
	 * Cancels every held request, kept ones included, and forgets them.
	 */
	public static void cancelAllRequests() {
		Object[] requests;
		synchronized (NativeConnection.class) {
			requests = mRequests.toArray();
			mRequests.clear();
		}
		// Cancelled outside the lock on a copy, because a cancel listener may push or pull.
		for (Object r : requests) {
			PNLog.d(LogFilter.NATIVE_REQUEST, "cancel " + ((NativeRequest) r).selectorName);
			((NativeRequest) r).cancel();
		}
	}

	public static void destroyAllRequests() {
		cancelAllRequests();
	}
}
