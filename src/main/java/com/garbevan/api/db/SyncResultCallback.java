/*
 * Receives the outcome of a DataSyncThread run: either every category finished or a timeout was
 * reported.
 */
package com.garbevan.api.db;

interface SyncResultCallback {
    void onSyncFinished();
    void onSyncTimeout();
}
