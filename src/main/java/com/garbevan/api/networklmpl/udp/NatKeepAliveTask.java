/*
 * Self-rescheduling heartbeat that sends "noop" to the server every 30 seconds while the
 * KeepNATTable is available.
 */
package com.garbevan.api.networklmpl.udp;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class NatKeepAliveTask implements Runnable {
    final KeepNATTable outer;

    NatKeepAliveTask(KeepNATTable keepNATTable) {
        this.outer = keepNATTable;
    }

    @Override
    public final void run() {
        if (this.outer.available) {
            // Reposts before sending, and only while available is true; once it turns false, the
            // next run neither sends nor reposts, which ends the chain.
            this.outer.handler.postDelayed(this, 30000L);
            this.outer.connection.sendMessageToServer("noop");
            PNLog.i(LogFilter.HEARTBEAT, "Heartbeart : noop");
        }
    }
}
