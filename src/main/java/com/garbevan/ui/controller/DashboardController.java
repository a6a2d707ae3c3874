/*
 * Handles dashboard requests from the web UI: closing it, showing alerts, going home and resuming
 * a pended page. Most handlers answer synchronously with setAsOk or setAsError. alert holds its
 * request with waitForServerResponse and marks it ok before showing a dialog. It calls
 * performCallback itself only when the dashboard is hidden or the dialog cannot be created.
 */
package com.garbevan.ui.controller;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.GarbevanAlertDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;

public class DashboardController extends NativeController {

	/**
	 * Marker in the dashboard URL. Everything after it is read as a URL-encoded page address to
	 * load in go_to_pended_page.
	 */
	public static final String QUERY_PENDED_URL = "dashboard_pended_url=";
	
	// /dashboard/close
	public void close() {
		// The request fails when it has no requestController that can dismiss the dashboard.
		if(request.requestController != null) {
			request.requestController.dismissDashboard();
			request.setAsOk();
		} else {
			request.setAsError();
		}
	}	
	
	// /dashboard/show_indicator
	public void show_indicator() {
		request.setAsOk();		// TODO: implements function
	}
	
	// /dashboard/hide_indicator
	public void hide_indicator() {
		request.setAsOk();		// TODO: implements function
	}

	// /dashboard/showIndicator
	public void showIndicator() {
		request.setAsOk();		// TODO: implements function
	}
	
	// /dashboard/hideIndicator
	public void hideIndicator() {
		request.setAsOk();		// TODO: implements function
	}
	
	// /dashboard/set_caption
	public void set_caption() {
		request.setAsOk();		// TODO: implements function
	}
	
	// /dashboard/set_header_buttons_mode
	public void set_header_buttons_mode() {
		request.setAsOk();		// TODO: implements function
	}
	
	// /dashboard/alert
	public void alert() {
		PNLog.d(LogFilter.DASHBOARD, "Dashboard/alert");
		GarbevanController controller = GarbevanController.getInstance();
		
		request.waitForServerResponse();
		
		Map<String, String> parameters = request.getParams();
		String title = parameters.get( "title" );
		String message = parameters.get( "message" );
		String buttonsString = parameters.get( "buttons" );

		// The buttons list is comma-separated with no escaping. Exactly two entries pick an
		// OK/Cancel dialog, and any other count picks an OK dialog labelled with the first entry.
		// For example, "Yes,No" gives OK "Yes" and Cancel "No".
		String[] buttons = buttonsString.split(",");
		PNLog.d(LogFilter.DASHBOARD, "" + title + ":" + message + ": button length " + buttons.length);
		
		if (request.dashboard.isShown()) {
			// The status is set to ok before the dialog is built. On this path no callback is
			// performed here, so the pending request is left to the listeners attached below.
			request.setAsOk();
			GarbevanAlertDialog dialog = null;
			if (buttons.length == 2) {
				dialog = controller.garbevanAlertOKCancel(buttons[0], title, message);
				if (dialog != null) {
					dialog.getCancelButton().setText(buttons[1]);
					dialog.setOnCancelListener( new DialogCancelListener(this) );
				}
			} else {
				dialog = controller.garbevanAlertOK(title, message);
				if (dialog != null) {
					dialog.getOkButton().setText(buttons[0]);
				}
			}
			if (dialog != null) {
				dialog.setOnDismissListener( new DialogDismissListener(this) );
				dialog.show();
			} else {
				// The dialog could not be created, so the earlier ok is overwritten with an error
				// and the waiting request is answered at once.
				request.setAsError("Alert dialog could not be created.");
				request.performCallback();
			}
		} else {
			PNLog.d(LogFilter.DASHBOARD, "Dashboard didn't shown.");
			request.setAsError("Dashboard didn't shown.");
			request.performCallback();
		}
	}

	// /dashboard/show_home
	public void show_home() {
		PNLog.d(LogFilter.DASHBOARD, "DashboardController::show_home has been called.");
		if (request.dashboard != null) {
			request.dashboard.loadHome();
			request.setAsOk();
		} else {
			request.setAsError("Dashboard is null");
		}
	}
	
	// /dashboard/go_to_pended_page
	public void go_to_pended_page() {
		if(request.dashboard.getUrl().contains(QUERY_PENDED_URL)) {
			// Example: a URL ending in "dashboard_pended_url=%2Fgame%2Fshow" splits into two
			// parts, and the second part decodes to "/game/show", which is then loaded.
			String[] urlcomponents = request.dashboard.getUrl().split(QUERY_PENDED_URL);
			try {
				PNLog.i(LogFilter.DASHBOARD, "Pended URL is " + urlcomponents[1]);
				String pendedUrl = URLDecoder.decode(urlcomponents[1], "UTF-8");
				request.dashboard.loadUrl(pendedUrl);
				request.setAsOk();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				request.setAsError("Pended URL is invalid");
			}
		} else {
			// With no pended page, the dashboard is dismissed instead.
			request.requestController.dismissDashboard();
			request.setAsOk();
		}
	}
}
