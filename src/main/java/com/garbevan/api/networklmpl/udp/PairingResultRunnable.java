/*
 * Delivers the outcome of a pairing attempt for one public session to the controller's pairing
 * listener. While holding the controller's monitor, it looks the session up in the current room's
 * pairing table. On a hit it clears the timeout flag, reports the peer, allows heartbeats and
 * calls startPingRunnable for that peer on the controller's UDP connection. On a miss it reports
 * failure.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.GarbevanController;
import com.garbevan.Peer;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class PairingResultRunnable implements Runnable {
	
	final UDPController controller;
	
	PairingResultRunnable(UDPController controller, String publicSession) {
		this.controller = controller;
		this.publicSession = publicSession;
	}
	
	private final String publicSession;
	
	public final void run() {
		synchronized (controller) {
			if (controller.mPairingListener != null) {
				Pairing pairing = controller.mCurrentRoom.getFromPairingTable(publicSession);
				if (pairing != null) {
					Peer foundPeer = pairing.peer;
                    PNLog.d(LogFilter.PAIRING, "found pair. "+foundPeer.toString());
                    controller.mIsPairingTimeout = false;
                    controller.mPairingListener.onDone(foundPeer);
                    
                    UDPController.allowHeartBeat();
                    controller.startPingRunnable(foundPeer, controller.mUDPConnection);
                    
				} else {
					PNLog.e(LogFilter.PAIRING, getClass().toString()+". not content same publicSession in pairing table. "+publicSession);
					controller.mPairingListener.onFailure("Pairing failed.");
				}

			} else {
				// With no listener to notify, the failure is shown to the user as an alert
				// instead.
				PNLog.e(LogFilter.PAIRING, getClass().toString()+" pairingListener = null!!!!!!");
				GarbevanController.getInstance().showAlertDialog("Pairing failed.", "Pairing failed.");
			}
		}
	}

}
