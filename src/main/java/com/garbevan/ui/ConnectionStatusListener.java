/*
 * Reacts to connection-status changes for the dashboard. When the connection drops, a controller
 * instance exists and the current dashboard URL cannot be read offline, it shows a disconnection
 * toast and sends the dashboard back to its home page.
 */
package com.garbevan.ui;

import android.widget.Toast;

import com.garbevan.Global;
import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.api.manager.NullConnectionStatusManagerListener;

final class ConnectionStatusListener extends NullConnectionStatusManagerListener {

    final DashboardActivity activity;

    ConnectionStatusListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onConnectionStatusUpdate(boolean status) {
        // A true status does nothing, and all three conditions must hold before the user is
        // notified.
        if (status == false
                && GarbevanController.getInstance() != null
                && Global.canOfflineReadable(activity.dashboard.getUrl()) == false) {
            Toast.makeText(activity, activity.getResources().getString(R.string.PN_UI_NETWORKERROR_disconnected_from_server), 3).show();
            activity.dashboard.loadHome();
        }
    }
    
}
