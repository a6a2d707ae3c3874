/*
 * Background thread that starts the items, achievements and leaderboards sync on the main looper,
 * then blocks on a latch of three counts until each category's callback counts down. After that it
 * posts a completion check back to the main thread, and the SyncResultCallback given to the
 * constructor receives the outcome.
 */
package com.garbevan.api.db;

import android.os.Handler;

import com.garbevan.GarbevanController;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

final class DataSyncThread extends Thread {
    /**
     * The latch size comes from this array, so its length must match the three callbacks that
     * SyncStarter counts down.
     */
    final static String[] categories = new String[]{"Items", "Achievements", "Leaderboards"};
    private static final int categoryCount = categories.length;
    SyncResultCallback callback = null;
    Map categoryStatus = new CategoryStatusMap(this, categoryCount);
    public DataSyncThread(SyncResultCallback callback) {
        super();
        this.callback = callback;
    }
    
    @Override
    public void run() {
        CountDownLatch latch = new CountDownLatch(categoryCount);
        Handler handler = new Handler(GarbevanController.getInstance().getAppContext().getMainLooper());
        handler.post(new SyncStarter(this, latch));
        
        try {
            // Waits with no time limit; an interrupt is the only path to onSyncTimeout here, and
            // that call runs on this background thread rather than the main one.
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();

            callback.onSyncTimeout();
            return;
        }        
        
        handler.post(new SyncCompletionChecker(this));
    }
}
