/*
 * Polls the Android ConnectivityManager to learn whether the active network is connected. When the
 * result differs from the last stored value, it notifies the controller's connection status
 * listeners with the new value and then stores it.
 */
package com.garbevan.api.networklmpl;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garbevan.GarbevanController;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * 端末のWiFi／３Gの回線状態の変化を監視するクラスです。
 * 状態が変化した場合は、登録されたリスナに通達します。
 *
 */
public class NetworkDeviceMonitor {

	/**
	 * Starts false, so the first updateStatus call that sees a connected network counts as a
	 * change and notifies listeners.
	 */
	private boolean isConnect;

	private ConnectivityManager mConnectivityManager;

	public NetworkDeviceMonitor() {
	}

	private boolean getLatestStatusFromManager() {
		GarbevanController controller = GarbevanController.getInstance();
		mConnectivityManager = (ConnectivityManager) controller.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean latestStatus = false;

		// Having no active network counts as disconnected.
		if (mConnectivityManager.getActiveNetworkInfo() != null) {
			latestStatus = mConnectivityManager.getActiveNetworkInfo().isConnected();
		}

		return latestStatus;
	}

	public boolean updateStatus() {
		boolean latestStatus = getLatestStatusFromManager();

		if (isConnect != latestStatus) {
			// 状態に変化あり
			PNLog.i(LogFilter.DEVICE, "Network Device Info. now:" + isConnect + ". changed? true");
			if (GarbevanController.getInstance() != null) {
				GarbevanController.getInstance().getConnectionStatusManager().callDeviceStatusListeners(latestStatus);
			}
		} else {
			// 状態に変化なし
			PNLog.i(LogFilter.DEVICE, "Network Device Info. now:" + isConnect + ". changed? false");
		}

		isConnect = latestStatus;

		return isConnect;
	}
}
