/*
 * Base class for web UI request handlers; each request is dispatched through reflection to a
 * public no-argument method named by its selector. classFromControllerPath maps a genre such as
 * "match" to a controller class. It also records the genre in a static field, which the dispatcher
 * uses to build a server path when no matching method exists. Such selectors, and handlers that
 * call asyncRequest directly, become a NativeRequestTask that posts the request parameters plus a
 * session. The request field is set before each invocation, and every handler of that instance
 * shares it.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.api.tasks.NativeRequestTask;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.NativeRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class NativeController {
	protected NativeRequest request;
	
	public void performRequest( NativeRequest r ) {
		try {
			// getMethod matches only public no-argument methods, inherited ones included. For
			// example, selector "history" on PurchaseController reaches history().
			Method method = this.getClass().getMethod( r.selectorName );
			// request is assigned after the lookup but before invoke, so the handler sees the new
			// request.
			request = r;
			method.invoke(this);
		} catch (SecurityException e) {
			PNLog.e(LogFilter.WEBUI_REQUEST, "Can not access the method(" + r.selectorName + ")");
		} catch (NoSuchMethodException e) {
			PNLog.i(LogFilter.WEBUI_REQUEST, "Method(" + r.selectorName + ") is not found.");
			request = r;
			String apiURL = r.selectorName;
			PNLog.i(LogFilter.WEBUI_REQUEST, "Call /" + mGenreName + "/" + apiURL);
			// Example: selector "ranking" with genre "game" and no such method posts to
			// "/game/ranking". mGenreName is static, so the path uses the genre from the latest
			// classFromControllerPath call.
			asyncRequest("/" + mGenreName + "/" + apiURL);
		} catch (IllegalArgumentException e) {
			PNLog.e(LogFilter.WEBUI_REQUEST, "Method(" + r.selectorName + ") is not non-parametric method.");
		} catch (IllegalAccessException e) {
			PNLog.e(LogFilter.WEBUI_REQUEST, "Can not access the method(" + r.selectorName + ")");
		} catch (InvocationTargetException e) {
			// An exception thrown by a handler is only logged. The request is not answered here.
			PNLog.e(LogFilter.WEBUI_REQUEST, "Method(" + r.selectorName + ") throw exception:" + e.getCause());
			e.getCause().printStackTrace();
		}
	}
	
	public void asyncRequest(String selectorName) {
		GarbevanController controller = GarbevanController.getInstance();
		// The task is created before waitForServerResponse and stored as pendingTask, so the
		// waiting request holds a reference to it.
		NativeRequestTask task = controller.getNativeRequestManager().request(request, selectorName); 
		request.waitForServerResponse();
		request.pendingTask = task;
		
		Map<String, String> parameters = request.getParams();
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The global session ID is preferred, and the request's own session is the fallback. With
		// neither, no session pair is sent.
		String session = GarbevanController.getSessionID();
		if (session == null) session = request.session;
		if (session != null) {
			list.add( new BasicNameValuePair( "session", session ) );
		}
		// Request parameters are added after the session pair. A parameter that is also named
		// "session" is added as a second pair rather than replacing the first.
		Set<Entry<String,String>> set = parameters.entrySet();
		Iterator<Entry<String,String>> iterator = set.iterator();
		while ( iterator.hasNext() ) {
			Entry<String,String> entry = iterator.next();
			list.add( new BasicNameValuePair( entry.getKey(), entry.getValue() ) );
		}
		
		task.execute(list);
	}
	
	// Looks for the controller in this package first, then in the plugin's package;
	// falls back to the name in this package if neither can be instantiated.
	public static String nameFromControllerPath(String genreName) {
		String name = "";
		try {
			// Example: "match" gives com.garbevan.ui.controller.MatchController. An empty genreName
			// throws StringIndexOutOfBoundsException.
			name = NativeController.class.getPackage().getName() + "." + genreName.substring(0, 1).toUpperCase() + genreName.substring(1) + "Controller";
			// newInstance works as a probe: it needs an instantiable class with a no-argument
			// constructor, and the instance is discarded. ClassNotFoundException moves the search
			// to the plugin.
			Class.forName(name).newInstance();
		} catch (ClassNotFoundException e) {
			String defaultName = name;
			try {
				// The plugin class name is built from the raw genre, for example
				// "com.plugin.matchPlugin". Its static getPackage result is joined to the
				// capitalized class name with no separator added.
				Class<?> clazz = Class.forName("com.plugin." + genreName + "Plugin");
				Method method = clazz.getMethod("getPackage");
				name = method.invoke(null) + genreName.substring(0, 1).toUpperCase() + genreName.substring(1) + "Controller";
				Class.forName(name).newInstance();
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | SecurityException | NoSuchMethodException | IllegalArgumentException | InvocationTargetException e1) {
				e.printStackTrace();
				// Any plugin failure restores the name in this package, which
				// classFromControllerPath then fails to load with ClassNotFoundException.
				name = defaultName;
			}
		} catch (SecurityException e) {
			// Other failures of the first probe return the in-package name, whose class was found.
			e.printStackTrace();
			return name;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return name;
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			return name;
		} catch (InstantiationException e) {
			e.printStackTrace();
			return name;
		}
		return name;
	}
	
	/**
	 * Set by each classFromControllerPath call and read by performRequest's fallback. Because it
	 * is static, all controllers share it.
	 */
	private static String mGenreName = null;
	public static Class classFromControllerPath(String genreName) throws ClassNotFoundException {
		mGenreName = genreName;
		return Class.forName(nameFromControllerPath(genreName));
	}
}
