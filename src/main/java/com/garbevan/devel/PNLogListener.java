package com.garbevan.devel;

/**
 * Receives every line PNLog writes.
 */
public interface PNLogListener {
    public void onWriteLog(String message);
}
