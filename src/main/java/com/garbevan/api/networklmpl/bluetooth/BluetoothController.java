/*
 * Static helpers around the device's Bluetooth adapter. The default adapter is looked up lazily
 * and cached. The adapter name seen on that first successful lookup is kept, so
 * recoverBluetoothName can set it back later.
 */
package com.garbevan.api.networklmpl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.garbevan.api.networklmpl.nearby.NearbyManager;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.Set;

/**
 * Bluetoothデバイスのセッティングクラスです。
 *
 */
public class BluetoothController {

	private static BluetoothAdapter adapter = null;

	private static String defaultName = null;

	public static final int REQUEST_BT_ENABLE = 3721;

	public static final int DURATION = 300;

	public static BluetoothAdapter getBluetoothAdapter() {
		// While no adapter is found the field stays null, so each later call looks it up again.
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter != null && defaultName == null) {
				defaultName = adapter.getName();
			}
		}
		return adapter;
	}

	public static String getDeviceAddress() {
		return getBluetoothAdapter().getAddress();
	}

	public static boolean hasBondedGarbevanDevice() {
		// This reads the default adapter directly rather than the cached one.
		Set<BluetoothDevice> pairedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();

		if (pairedDevices != null) {
			PNLog.i( LogFilter.BLUETOOTH, "Paired device list.");
			boolean found = false;
			for(BluetoothDevice device : pairedDevices)
			{
				PNLog.i(LogFilter.BLUETOOTH, "" + device.getName() );
				// A device counts as found when its name contains the Garbevan device name. Every
				// bonded device is still logged.
				if (device.getName() != null && device.getName().contains(NearbyManager.getGarbevanDeviceName())) {
					found = true;
				}
			}
			return found;
		} else {
			return false;
		}
	}

	public static boolean recoverBluetoothName() {

		// Returns false without touching the adapter when no name was captured, which holds until
		// getBluetoothAdapter has found an adapter.
		if (defaultName != null) {
			return getBluetoothAdapter().setName(defaultName);
		}
		return false;
	}
}
