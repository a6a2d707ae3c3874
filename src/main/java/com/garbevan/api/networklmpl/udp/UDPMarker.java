package com.garbevan.api.networklmpl.udp;

/**
 * implementation marker
 */
interface UDPMarker {
}
