package com.garbevan.api.manager;

/**
 * Held by the manager pool; no request goes through it.
 */
public class DedupRequestManager {
}
