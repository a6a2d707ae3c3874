/*
 * Finds nearby rooms by running Bluetooth discovery and keeping the devices whose name contains
 * the Garbevan device name. startFindRoom clears earlier results; if the adapter is off it asks
 * for Bluetooth to be enabled and marks that it is waiting, otherwise it registers a
 * DeviceDiscoveryReceiver for found-device and discovery-finished broadcasts and starts discovery.
 * Found names are kept in a list in the order seen, and a map turns each name back into its device
 * for getDevice.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.bluetooth.BluetoothController;
import static com.garbevan.devel.LogFilter.LOCAL_MATCH;
import com.garbevan.devel.PNLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NearbyMatchFindRoomManager {

    private final static String TAG = NearbyMatchFindRoomManager.class.getSimpleName();

    private Context context;
    final BroadcastReceiver receiver = new DeviceDiscoveryReceiver(this);
    /**
     * deviceNames and devices share the same keys, so a name shown from the list can be turned
     * back into a device with getDevice.
     */
    List deviceNames = new ArrayList();
    private HashMap devices = new HashMap();

    BluetoothAdapter btAdapter = BluetoothController.getBluetoothAdapter();

    NearbyMatchFindRoomManagerListener mListener;

    private boolean isFinding = false;
    private boolean isWaitingForEnable = false;


    public NearbyMatchFindRoomManager(Context context) {
        this.context = context;
    }

    final synchronized void StartFindRoomImpl() {
        PNLog.d(LOCAL_MATCH, "Start");

        if (!btAdapter.isEnabled()) {
            GarbevanController.getInstance().getIntentManager().ensureBluetoothEnabled();
            isWaitingForEnable = true;
        } else {
            // Any discovery already running is cancelled first so startDiscovery begins a fresh
            // scan.
            cancelDiscovery(btAdapter);

            // Register for broadcasts when a device is discovered
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            // The same receiver is registered once per action so it gets both found-device and
            // discovery-finished broadcasts.
            context.registerReceiver(receiver, filter);

            // Register for broadcasts when discovery has finished
            filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            context.registerReceiver(receiver, filter);

            btAdapter.startDiscovery();
        }
    }

    final void addDeviceName(BluetoothDevice device) {
        String garbevanDeviceName = NearbyManager.getGarbevanDeviceName();
        // Only devices whose name contains the Garbevan device name are listed, keyed by the rest of the name
        if (device != null && garbevanDeviceName != null && device.getName() != null &&
                device.getName().contains(garbevanDeviceName)) {
            String beforeRemovedDeviceName = device.getName();
            // The key drops as many leading characters as the Garbevan name has: with a
            // 3-character Garbevan name, a device named "abcRoom1" is stored as "Room1".
            String afterRemovedDeviceName = beforeRemovedDeviceName.substring(garbevanDeviceName.length());
            // A duplicate key keeps the first device seen; later devices with the same key are
            // ignored.
            if (!deviceNames.contains(afterRemovedDeviceName)) {
                deviceNames.add(afterRemovedDeviceName);
                devices.put(afterRemovedDeviceName, device);
            }
        }
    }

    final void cancelDiscovery(BluetoothAdapter adapter) {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    public BluetoothDevice getDevice(String name) {
        return (BluetoothDevice)devices.get(name);
    }

    public boolean isFindRoom() {
        return isFinding;
    }

    public void setNearbyMatchFindRoomManagerListener(NearbyMatchFindRoomManagerListener listener) {
        this.mListener = listener;
    }

    public synchronized void startFindRoom() {
        PNLog.d(LOCAL_MATCH, "Start. isFinding? " + isFindRoom());
        // isWaitingForEnable lets a repeated call get through after Bluetooth was off, since the
        // first call already set isFinding to true.
        if (!isFindRoom() ||
                isWaitingForEnable) {
            deviceNames.clear();
            devices.clear();
            isFinding = true;
            isWaitingForEnable = false;
            StartFindRoomImpl();
        }
    }

    public void stopFindRoom() {
        PNLog.d(LOCAL_MATCH, "Start");
        cancelDiscovery(btAdapter);
        // Only discovery and the flag are reset; the receiver stays registered and found devices
        // stay readable through getDevice.
        isFinding = false;
    }

}
