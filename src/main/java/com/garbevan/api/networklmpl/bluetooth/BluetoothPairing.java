/*
 * Bonds with the remote device at the given address and then sets its PIN, calling
 * BluetoothDevice's createBond, convertPinToBytes and setPin through reflection. It returns false
 * when createBond or setPin reports failure, and lets reflection errors propagate to the caller.
 */
package com.garbevan.api.networklmpl.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.lang.reflect.InvocationTargetException;

/**
 * Bluetoothペアリング処理を行うクラスです。
 *
 */
public class BluetoothPairing {

	public static boolean execPairing(String address, String pin) throws
			IllegalAccessException,
			NoSuchMethodException,
			InvocationTargetException {
		PNLog.w(LogFilter.LOCAL_MATCH, "Start");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);

		// ボンド
		boolean bondSuccess;
		bondSuccess = (Boolean) device.getClass().getMethod("createBond").invoke(device);
		if (!bondSuccess) {
			PNLog.w(LogFilter.LOCAL_MATCH, "Failed. createBond");
			return false;
		}

		// PIN codeをbyte列に変換
		byte[] pinCode = (byte[]) BluetoothDevice.class
				.getMethod("convertPinToBytes", String.class)
				.invoke(BluetoothDevice.class, pin);
		// PIN codeをセット
		boolean pinOK = (Boolean) device.getClass()
				.getMethod("setPin", byte[].class)
				.invoke(device, pinCode);
		// The PIN is set only after createBond has reported success; convertPinToBytes is invoked
		// as a static method, so its receiver argument is ignored.
		if (!pinOK) {
			PNLog.w(LogFilter.LOCAL_MATCH, "Failed. setPin");
			return false;
		}

		return true;
	}
}
