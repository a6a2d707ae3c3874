/*
 * Called by each category sync listener once that category's sync has ended, whatever the outcome.
 */
package com.garbevan.api.db;

interface SyncCompletionCallback {
    void onFinished();
}
