/*
 * Pairs a connection-service listener with a flag recording whether onAvailable has been delivered
 * to it.
 */
package com.garbevan.api.networklmpl.udp;

final class ListenerEntry {
    UDPConnectionServiceListener listener;
    boolean notified;

    ListenerEntry() {
    }
}
