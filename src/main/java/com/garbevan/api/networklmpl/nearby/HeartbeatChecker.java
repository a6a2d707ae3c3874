/*
 * Timer task that treats a member link as dead once it goes quiet. After at least one packet has
 * been seen, a gap over 8000 ms disconnects the peer, removes it from the heartbeat manager and
 * cancels the owner's timer.
 */
package com.garbevan.api.networklmpl.nearby;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.TimerTask;

final class HeartbeatChecker extends TimerTask {
	final MemberSocketListener owner;

	HeartbeatChecker(MemberSocketListener owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// 一定間隔でチェック
		long diff = System.currentTimeMillis() - owner.lastReceiveTime;
		PNLog.d(LogFilter.LOCAL_MATCH, owner.peerAddress+" Check previous time millis. Diff:"+diff);
		// A lastReceiveTime of 0 means nothing has been received yet, so a fresh link is never
		// dropped. Example: last packet at 10000 and a check at 18500 give a diff of 8500, which
		// triggers.
		if (owner.lastReceiveTime != 0 && diff > 8000L) {
			PNLog.w(LogFilter.LOCAL_MATCH, owner.peerAddress+" has disconnected.");
			owner.manager.disconnectPeer(owner.manager.getNearbyRoom().getPeers().get(owner.peerAddress));

			owner.manager.heartbeatManager.removeTarget(owner.peerAddress);
			owner.cancelHeartbeat();
		}
	}

}
