/*
 * Pushes a room's current memberships to the dashboard web view by running a JavaScript function
 * whose name is given at construction, passing an ok status and the memberships as its single JSON
 * argument.
 */
package com.garbevan.ui.controller;

import com.garbevan.Room;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;
import com.garbevan.ui.parts.DashboardView;

import org.json.JSONException;
import org.json.JSONObject;

final class DashboardUpdateCallback implements ResultCallback {
	final RoomControllerImpl roomController;

	private final Room room;
	private final String jsCallback;

	DashboardUpdateCallback(final RoomControllerImpl roomController, Room room, String jsCallback) {
		this.roomController = roomController;
		this.room = room;
		this.jsCallback = jsCallback;
	}

	@Override
	public final void execute() {

		DashboardView dashboard = roomController.request.dashboard;
		// With no dashboard attached to the request, nothing is sent and only an error is logged.
		if (dashboard != null) {
			JSONObject json = new JSONObject();
	        try {
	            json.put("status"     , "ok");
	            json.put("memberships", roomController.getMemberships(room));
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }

			PNLog.d(LogFilter.ROOM, "call onRoomUpdate(" + json.toString() + ")");
			// The URL takes the form javascript:f({"status":"ok","memberships":...}) where f is
			// jsCallback, so f must be a function defined on the loaded page.
			dashboard.loadUrl("javascript:" + jsCallback + "(" + json.toString() + ")");
		} else {
			PNLog.e(LogFilter.ROOM, "Request.Dashboard is NULL." );
		}

	}
}
