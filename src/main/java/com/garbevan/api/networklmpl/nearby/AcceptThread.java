/*
 * Runs a daemon thread that listens on one RFCOMM server socket, registered under the Garbevan
 * device name and the manager's UUID. Each accepted Bluetooth connection becomes an
 * AsyncBluetoothSocket, with a MemberSocketListener, stored in the manager's member socket map and
 * keyed by the remote device address. Accepting happens only while that map holds fewer sockets
 * than the room's member cap, which run copies from the controller's current room when it starts.
 * closeServerSocket is how another thread stops the loop.
 */
package com.garbevan.api.networklmpl.nearby;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import com.garbevan.GarbevanController;
import com.garbevan.api.networklmpl.bluetooth.AsyncBluetoothSocket;
import static com.garbevan.devel.LogFilter.LOCAL_MATCH;
import com.garbevan.devel.PNLog;

import java.io.IOException;

final class AcceptThread extends Thread {
    final NearbyManager manager;
    private BluetoothServerSocket serverSocket;

    public AcceptThread(NearbyManager manager) {
        this.manager = manager;

        setDaemon(true);
        // If listening cannot start, the field stays null and run returns at once, so a failed
        // setup shows only in the log.
        BluetoothServerSocket tmp = null;
        // Create a new listening server socket
        try {
            tmp = this.manager.btAdapter.listenUsingRfcommWithServiceRecord(NearbyManager.getGarbevanDeviceName(), NearbyManager.MY_UUID);
        } catch (IOException e) {
            e.printStackTrace();
        }
        serverSocket = tmp;
    }

    public final void closeServerSocket() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void run() {
        if (serverSocket == null) {
            PNLog.w(LOCAL_MATCH, "BluetoothServerSocket is null");
            return;
        }

        // The cap is copied from the controller's current room once, at the start of run, into the
        // manager's nearby room that the loop reads.
        manager.nearbyRoom.setMaxMemberNum((GarbevanController.getInstance().getCurrentRoom()).getMaxMemberNum());
        PNLog.d(LOCAL_MATCH, "Start Accept. room max member num " + manager.nearbyRoom.getMaxMemberNum());
        // Accept connections whenever the room has free slots; only a non-timeout error ends the thread
        while (true) {
            // With the room full, the loop keeps rechecking this size without blocking until the
            // map shrinks or the cap grows.
            if (manager.getMemberSocks().size() < manager.nearbyRoom.getMaxMemberNum()) {
                BluetoothSocket socket = null;
                long waitStarted = System.nanoTime();
                try {
                    PNLog.i(LOCAL_MATCH, NearbyManager.getGarbevanDeviceName() + ". serverSocket accept. listening ...");
                    socket = serverSocket.accept(NearbyManager.ACCEPT_TIMEOUT);
                    PNLog.i(LOCAL_MATCH, NearbyManager.getGarbevanDeviceName() + ". serverSocket accept. Finish.");
                } catch (IOException e) {
                    PNLog.i(LOCAL_MATCH, "AcceptThread.run():" + e.getLocalizedMessage());

                    // A timeout reads differently on each platform, so it is told by the whole wait
                    // having passed; a failure before that (a closed socket) ends the thread.
                    if (System.nanoTime() - waitStarted < NearbyManager.ACCEPT_TIMEOUT * 1000000L) {
                        return;
                    }
                }
                // A timed-out accept leaves socket null, so the loop simply goes round and listens
                // again.
                if (socket == null) {
                    PNLog.w(LOCAL_MATCH, "Socket is null");
                    continue;
                }
                String handlerAddress = socket.getRemoteDevice().getAddress();
                // A second connection from an address already in the map replaces the earlier
                // socket stored under that key.
                AsyncBluetoothSocket bts = new AsyncBluetoothSocket(socket, new MemberSocketListener(manager, handlerAddress));
                manager.getMemberSocks().put(handlerAddress, bts);
                PNLog.d(LOCAL_MATCH, "connection with " + handlerAddress + " stored. memberSocks.size()=" + manager.getMemberSocks().size());
            }
        }
    }
}
