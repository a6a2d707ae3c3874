/*
 * Runs the two join steps through the owning listener's manager, always starting the accept thread
 * before joining the chosen device.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothDevice;

final class JoinDeviceRunnable implements Runnable {
    final JoinDeviceClickListener parent;
    private final BluetoothDevice device;

    JoinDeviceRunnable(JoinDeviceClickListener parent, BluetoothDevice device) {
        this.parent = parent;
        this.device = device;
    }

    @Override
    public final void run() {
        parent.manager.startAccepting();
        parent.manager.startJoining(device);
    }
}
