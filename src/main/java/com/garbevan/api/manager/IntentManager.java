package com.garbevan.api.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.garbevan.GarbevanController;

/**
 * Asks the user, from the main activity, to turn Bluetooth on or to make the device discoverable.
 * Nothing is asked without a main activity.
 */
public class IntentManager {

	/**
	 * GarbevanActivity starts hosting a nearby room when the discoverable request returns with
	 * this code.
	 */
	private static final int REQUEST_DISCOVERABLE = 300;

	public void ensureBluetoothEnabled() {
		Activity activity = GarbevanController.getMainActivity();
		if (activity != null) {
			activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
		}
	}

	public void ensureBluetoothDiscoverable(int seconds) {
		Activity activity = GarbevanController.getMainActivity();
		if (activity != null) {
			Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
			activity.startActivityForResult(intent, REQUEST_DISCOVERABLE);
		}
	}

}
