package com.garbevan.api.networklmpl.udp;

import com.garbevan.InternalSettings;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;

/**
 * Resolves the primary host, uses fixed port 6603, then reads the local address and port after the
 * dummy send. It retries until a local address is known.
 */
final class ServerConnectTask implements Runnable {
    final UDPConnectionService outer;

    ServerConnectTask(UDPConnectionService service) {
        this.outer = service;
    }

    @Override
    public final void run() {
        try {
            this.outer.serverIPv4 = InetAddress.getByName(InternalSettings.mPrimaryHost).getHostAddress();
            this.outer.serverPort = InternalSettings.UDP_PRIMARY_PORT;
            this.outer.socket.sendDummy(InternalSettings.mPrimaryHost, InternalSettings.UDP_PRIMARY_PORT);
            this.outer.bindedIPv4 = this.outer.getLocalAddress();
            this.outer.bindedPort = this.outer.socket.getPort();
            if (this.outer.serverIPv4 != null) {
                PNLog.i(LogFilter.RAW_NETWORK, "ServerIP:" + this.outer.serverIPv4);
            }
            if (this.outer.bindedIPv4 != null) {
                PNLog.i(LogFilter.RAW_NETWORK, "LocalIP:" + this.outer.bindedIPv4);
            }
            PNLog.i(LogFilter.RAW_NETWORK, "ServerPort:" + this.outer.serverPort);
            PNLog.i(LogFilter.RAW_NETWORK, "LocalPort:" + this.outer.bindedPort);
        } catch (UnknownHostException e) {
            this.outer.serverIPv4 = null;
            PNLog.e(LogFilter.RAW_NETWORK, e);
        }
        // A null local address or one shorter than 4 characters retries after 2 s on lookupHandler.
        if (this.outer.bindedIPv4 == null || this.outer.bindedIPv4.length() < 4) {
            this.outer.lookupHandler.postDelayed(this, 2000L);
            return;
        }
        // Under the service's lock, as registerListener, so a listener registered meanwhile is
        // told either here or there.
        synchronized (this.outer) {
            this.outer.available = true;
            // Registered even while no listener is, as server packets are told apart by it.
            FireWall.registerServerIP(this.outer.serverIPv4);
            for (ListenerEntry listenerEntry : (Collection<ListenerEntry>) this.outer.table.values()) {
                // The notified flag makes each entry get onAvailable at most once across retries.
                if (!listenerEntry.notified) {
                    listenerEntry.listener.onAvailable(this.outer);
                    listenerEntry.notified = true;
                }
            }
        }
    }
}
