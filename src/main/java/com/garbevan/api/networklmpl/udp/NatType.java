package com.garbevan.api.networklmpl.udp;

/**
 * NAT classifications, running from unchecked through no NAT to symmetric.
 */
enum NatType {
    UNCHECKED,
    UNKNOWN,
    NO_NAT,
    FULL_CONE,
    RESTRICTED_CONE,
    PORT_RESTRICTED_CONE,
    SYMMETRIC
}
