/*
 * Runs a polling thread that wakes every 10 seconds. When it is enabled and more than 30 seconds
 * have passed since JsonTask.lastHttpRequestTime, it touches the session through the controller's
 * session manager. startTouch and stopTouch toggle isAvailable, and registerListener stores
 * listeners by key. finishTouch disables polling and nulls http, which ends the loop after the
 * current sleep.
 */
package com.garbevan.api.networklmpl.http;

import com.garbevan.GarbevanController;
import com.garbevan.api.tasks.JsonTask;

import java.util.HashMap;

public class HttpEventObserver extends Thread {
    private static final int DELAY_TIME = 30000;

    private String session;
    /**
     * volatile so the run loop sees the null set by finishTouch from another thread.
     */
    private volatile HTTPService http;
    volatile boolean isAvailable;

    HashMap subsets;

    public HttpEventObserver(HTTPService http, String session) {
        this.session = session;
        this.http = http;
        this.isAvailable = true;
        subsets = new HashMap();
    }

    /**
     * Example: a last request at 100000 ms checked at 125000 gives 25000, so no touch; checked at
     * 131000 it gives 31000, so a touch. Exactly 30000 does not count.
     */
    private boolean chkLastRequestTime() {
        long systemTime = System.currentTimeMillis();
        long lastTime = JsonTask.lastHttpRequestTime;
        long time = systemTime - lastTime;
        return (time > DELAY_TIME);
    }

    public synchronized void finishTouch() {
        // Clearing isAvailable first means a loop that wakes after this skips the touch instead of
        // touching with a null session.
        stopTouch();
        session = null;
        http = null;
        subsets.clear();
    }

    public void registerListener(String key, HttpEventObserverListener listener) {
        subsets.put(key, listener);
    }

    @Override
    public void run() {
        while (http != null) {
            try {
                super.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt is only logged; the loop ends only when http is null.
                e.printStackTrace();
            }
            if (!isAvailable) {
                continue;
            }

            // 30s lastRequest time check
            if(chkLastRequestTime()){
            	GarbevanController.getInstance().getSessionManager().touch(session, new HttpSessionListener(this, (byte) 0));
            }
        }
    }

    public synchronized void startTouch() {
        isAvailable = true;
    }

    public synchronized void stopTouch() {
        isAvailable = false;
    }
}
