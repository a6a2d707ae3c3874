package com.garbevan.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.garbevan.GarbevanError;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.controller.NativeController;
import com.garbevan.ui.parts.DashboardView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * NativeRequest corresponds to a request that is sent by using
 * garbevan function in javascript.
 * <br/><br/>
 * 
 * This class provides a way to create a request,
 * to register some listeners, 
 * to get request's parameters, and so on. The target
 * url is parsed to construct a request.
 * Then the request will be passed to controller
 * specified in url.
 * <br/><br/>
 * 
 * Some requests cannot answer the web dashboard immediately.
 * NativeRequest.waitForServerResponse() is used in that case:
 * it saves 'this' instance in the NativeConnection and marks
 * the request as pending, so that the callback is performed later.
 */
public class NativeRequest {

	// ######################
	// Member Variables
	// ######################
	
	public String selectorName;
	private Uri url;
	private Map params;
	
	public DashboardView dashboard;
	public String response;
	private GarbevanError error;
	public NativeRequestController requestController;
	
	// callback method name
	private String callbackMethodName;
	private NativeController controller;
	private boolean isPending = false;
	private boolean isKeeping = false;
	
	private boolean isCancelled = false;
	
	public String session;
	
	// Task that is cancelled together with this request
	public AsyncTask pendingTask = null;
	
	// NativeRequestListner will be called when the execution of
	// this request was cancelled.
	private NativeRequestListener mListener;
	/**
	 * Shared no-op listener, so cancel() can call mListener without a null check.
	 * setListener(null) falls back to it.
	 */
	private static final NativeRequestListener nullListener = new NullNativeRequestListener();
	
	// ActivityResult callback
	private StartActivityForResultCallback callback;
	
	// Has this performed performCallback
	boolean mIsPerformed = false;
	
	/**
	 * Error code that run() reads as "callback deferred" rather than as a failure.
	 */
	private static final String WAIT_FOR_SERVER_RESPONSE = "wait_for_server_response";
	
	//#######################
	// Constructor
	//#######################
	public NativeRequest(String urlString, NativeRequestController requestController, DashboardView dashboard) {
		this.url = Uri.parse(urlString);
		this.requestController = requestController;
		this.dashboard = dashboard;
		this.mListener = nullListener;
		// Runs last so that url is already set when the path and query are read.
		this.parseUrl();
	}
	
	//###########
	// Method 
	//###########
	
	/**
	 * Cancel this request
	 */
	public void cancel() {
		// The flag is set first, so any performCallback that runs after cancellation skips loading
		// the script.
		this.isCancelled = true;
		if (pendingTask != null) {
			pendingTask.cancel(true);
		}
		mListener.onCancel();
	}
	
	/**
	 * Get the parameters corresponding to the request
	 * from javascript method.
	 * @return parameters
	 */
	public Map getParams() {
		// Parsed once and cached; later calls return the same map. Pairs without a value are
		// dropped, so "guid=x&score=10&flag" gives {score=10}.
		if (params == null)
		{
			params = new HashMap();
			String query = url.getQuery();
			String[] paramStrings = (query != null) ? query.split("&") : new String[0];
			for(String param:paramStrings)
			{
				String[] pAndV = param.split("=");
				if (pAndV.length>1)
				{
					// Discard guid and session because they are used to identify controller function.
					if ("guid".equals(pAndV[0]) == false && "session".equals(pAndV[0]) == false) {
						params.put(pAndV[0], pAndV[1]);
					}
				}
			}
		}
		return params;
	}
	
	/**
	 * Return if this request has performed.
	 * This return true whether the performing is succeeded or not.
	 * @return If this has performed
	 */
	public boolean isPerformed() {
		return mIsPerformed;
	}
	
	/**
	 * Keep this request in memory.
	 */
	public void keepRequest() {
		// The request is pushed to NativeConnection at most once, whether keepRequest or
		// waitForServerResponse runs first. A kept request is never pulled by performCallback.
		if ( !isKeeping ) {
			
			if ( !isPending ) {
				NativeConnection.pushRequest(this);
			}
			isKeeping = true;
		}
	}
	
	public void onActivityResult( Intent data ) {
		this.callback.onActivityResult(data);
	}
	
	/**
	 * Parse url to find the controller, the selector name,
	 * the callback method name and the session.
	 */
	public void parseUrl() {
		// The first path segment names the controller and the second the selector, which defaults
		// to "index". For "/user/show", the controller path is "user" and the selector is "show".
		List<String> segments = this.url.getPathSegments();
		String selector = segments.get(0);
		if(segments.size()>1)
		{
			this.selectorName = segments.get(1);
		}
		else {
			this.selectorName = "index";
		}
 	
		// Every failure here is only logged and leaves controller null, so run() later logs "No
		// controller".
		try {
			Class<? extends NativeController> clazz = NativeController.classFromControllerPath(selector);
			this.controller = clazz.newInstance();
		} catch (ClassNotFoundException e) {
			PNLog.e(LogFilter.NATIVE_REQUEST, "Controller("+selector+") not found. Does "
					+NativeController.nameFromControllerPath(selector)+" exist in the build target?");
		} catch (IllegalAccessException e) {
			PNLog.e(LogFilter.NATIVE_REQUEST, "Constructor of controller("+selector+") can not access. Is constructor of "
					+NativeController.nameFromControllerPath(selector)+" is public?");
		} catch (InstantiationException e) {
			PNLog.e(LogFilter.NATIVE_REQUEST, "Non-Parametric Constructor of controller("+selector+") not found. Does "
					+"non-patametric constructor of "+NativeController.nameFromControllerPath(selector)
					+" exist in the class?");
		} catch (ClassCastException e) {
			PNLog.e(LogFilter.NATIVE_REQUEST, "Can not cast controller("+selector+"). Is "
					+NativeController.nameFromControllerPath(selector)+" super-class of NativeController?");
		}
		// guid is the JavaScript callback id and session identifies the caller. getParams excludes
		// both.
		this.callbackMethodName = this.url.getQueryParameter("guid");
		this.session = this.url.getQueryParameter("session");
	}
	
	/**
	 * Perform callback corresponding to this request.
	 */
	public void performCallback() {
		// mIsPerformed is set only when a script is actually loaded. The ng, cancelled and
		// no-callback branches therefore leave a later call possible.
		if ( !mIsPerformed ) {
			// A pending request that is not kept leaves NativeConnection here, even if no script
			// is sent.
			if ( isPending && !isKeeping ) {
				NativeConnection.pullRequest(this);
			}
			
			// Only the bare ng of setAsError() is suppressed. setAsError(code) adds an "error"
			// key, so that response still reaches JavaScript.
			if( this.response != null && this.response.equals("{\"status\":\"ng\"}") ) {
				PNLog.w(LogFilter.NATIVE_REQUEST, "response is ng only. So not called javascript method.");
			} else if( this.isCancelled ) {
				PNLog.i(LogFilter.NATIVE_REQUEST, "performCallback isCancelled = true");
			} else if( this.callbackMethodName == null ) {
				PNLog.i(LogFilter.NATIVE_REQUEST, "No Callback method");
			} else {
				String response;
				// The response goes inside a double-quoted JavaScript literal for $.parseJSON, so
				// {"k":"v"} becomes {\"k\":\"v\"}. Backslashes are doubled before quotes are
				// escaped, so the added backslashes stay single. A null response becomes "[]".
				if(this.response == null) {
					response = "[]";
				} else {
					// \ -> \\, " -> \"
					response = this.response.replace("\\", "\\\\").replace("\"", "\\\"");
				}
				StringBuilder script = new StringBuilder();
				script.append("GarbevanConnect._postMessage($.parseJSON(")
					.append(toJsStringLiteral(this.callbackMethodName)).append("),$.parseJSON(\"")
					.append(response)
					.append("\"))");
				PNLog.i(LogFilter.NATIVE_REQUEST, selectorName+" -> response:"+script.toString());
				mIsPerformed = true;
				dashboard.loadUrl("javascript:"+script.toString());
			}
		} else {
			PNLog.e(LogFilter.NATIVE_REQUEST, "This request has already performed.");
			PNLog.e(LogFilter.NATIVE_REQUEST, "response:" + this.response);
		}
	}
	
	private static String toJsStringLiteral(String value) {
		StringBuilder literal = new StringBuilder(value.length() + 2);
		literal.append('"');
		for (char c : value.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				literal.append(c);
			} else {
				literal.append(String.format(Locale.US, "\\u%04x", (int) c));
			}
		}
		literal.append('"');
		return literal.toString();
	}
	
	/**
	 * Checks only cancellation. It neither sets mIsPerformed nor pulls the request from
	 * NativeConnection.
	 */
	public void performCallbackWithJSString(String jsStr) {
		if( this.isCancelled ) {
			PNLog.i(LogFilter.NATIVE_REQUEST, "performCallbackWithJSString isCancelled = true");
			return;
		}
		dashboard.loadUrl("javascript:"+jsStr);
	}
	
	/**
	 * Same checks and escaping as performCallback, but it has no at-most-once guard and passes
	 * only the response to methodName. A guid is still required.
	 */
	public void performCallbackWithMethod(String methodName) {
		if ( this.isPending && !isKeeping ) {
			NativeConnection.pullRequest(this);
		}
		
		if( this.response != null && this.response.equals("{\"status\":\"ng\"}") ) {
			PNLog.i(LogFilter.NATIVE_REQUEST, "response ng");
			return;
		} else if( this.isCancelled ) {
			PNLog.i(LogFilter.NATIVE_REQUEST, "performCallback isCancelled = true");
			return;
		} else if( this.callbackMethodName == null ) {
			PNLog.i(LogFilter.NATIVE_REQUEST, "No Callback method");
			return;
		}
		String response;
		if(this.response == null) {
			response = "[]";
		} else {
			// \ -> \\, " -> \"
			response = this.response.replace("\\", "\\\\").replace("\"", "\\\"");
		}
		
		StringBuilder script = new StringBuilder();
		
		script.append(methodName).append("($.parseJSON(\"")
			.append(response)
			.append("\"))");
		
		PNLog.i(LogFilter.NATIVE_REQUEST, "response:" + script.toString());
		mIsPerformed = true;
		dashboard.loadUrl("javascript:"+script.toString());
	}
	
	/**
	 * Let the controller perform this request
	 * and perform callback if it is not pending. 
	 */
	public void run() {
		// Send request to the controller
		if (this.controller != null) {
			// If the controller calls waitForServerResponse here, error is set and a listener
			// performs the callback later. Any other error is only logged and no callback is sent.
			this.controller.performRequest(this);
			// Perform callback if request does not wait
			// for server response
			if (this.error == null) {
				this.performCallback();
			}
			// Handle Error
			else if(!this.error.code.equals(WAIT_FOR_SERVER_RESPONSE)) {
				PNLog.e(LogFilter.NATIVE_REQUEST, this.error.toString());
			}
		} else {
			PNLog.e(LogFilter.NATIVE_REQUEST, "No controller");
		}
		return;
	}

	/**
	 * Set this request's response as error
	 */
	public void setAsError() {
		this.response = "{\"status\":\"ng\"}";
	}
	
	public void setAsError(String code) {
		// A null code is left out by JSONObject, so the result equals the bare ng string and
		// performCallback suppresses it.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("status", "ng");
			jsonObj.put("error", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.response = jsonObj.toString();
	}
	
	/**
	 * Set this request's response as ok
	 */
	public void setAsOk() {
		this.response = "{\"status\":\"ok\"}";
	}
	
	/**
	 * Set this request's response as Object
	 */
	public void setAsOkWithObject(Object object, String key)
	{
		// A null key or a non-finite number makes put throw, and the response then becomes the
		// empty string.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("status", "ok");
			jsonObj.put(key, object);
			this.response = jsonObj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			this.response = "";
		}
	}
	
	public void setListener( NativeRequestListener listener ) {
		this.mListener = ((listener != null) ? listener : nullListener);
	}
	
	/**
	 * Lets callers re-arm or suppress performCallback.
	 */
	public void setPerformed( boolean isPerformed ) {
		this.mIsPerformed = isPerformed;
	}
	
	/**
	 * Launch intent. Callback method is called when the intent was returned.
	 * @param Intent
	 * @param StartActivityForResultCallback
	 */
	public void startActivityForResult( Intent intent, StartActivityForResultCallback callback ) {
		// Stored before launching, so onActivityResult can forward the result.
		this.callback = callback;
		requestController.startActivityForResult(intent, this);
	}
	
	public void waitForServerResponse() {
		// Repeat calls do nothing. The error marks run() to skip the immediate callback.
		if ( !isPending ) {
			if ( !isKeeping ) {
				NativeConnection.pushRequest(this);
			}
			isPending = true;
			error = new GarbevanError(null, 4147, WAIT_FOR_SERVER_RESPONSE, "", "Waiting for server response.");
		}
	}
	
	//###############
	// Listeners
	//###############
	
	/**
	 * Sets the response and performs the callback when a manager call finishes
	 */
	public final ManagerListener defaultManagerListener = new NativeRequestManagerListener(this);

}
