/*
 * Click handler for a dialog entry tied to one discovered Bluetooth device: it closes the dialog,
 * then hands the join for that device to a JoinDeviceRunnable.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.view.View;

import com.garbevan.GarbevanController;
import com.garbevan.ui.parts.GarbevanAlertDialog;

final class JoinDeviceClickListener implements View.OnClickListener {
    final NearbyManager manager;
    private final GarbevanAlertDialog dialog;
    private final BluetoothDevice device;

    JoinDeviceClickListener(NearbyManager manager, GarbevanAlertDialog dialog, BluetoothDevice device) {
        this.manager = manager;
        this.dialog = dialog;
        this.device = device;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        // The Handler is built on the main activity's looper, so accepting and joining run later
        // on the UI thread rather than inside this click callback.
        new Handler(GarbevanController.getMainActivity().getMainLooper()).post(
                new JoinDeviceRunnable(this, device));
    }
}
