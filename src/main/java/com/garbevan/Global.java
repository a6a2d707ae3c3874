/*
 * Keeps process-wide dashboard UI state: a per-URL page cache saying whether a page may be read
 * offline and which header buttons it disables, plus one global lock that disables every header
 * button. setPageCache writes an entry, canOfflineReadable and getDisabledButtons read it, and
 * checkCanUseButtons checks the lock first and then the page's disabled-button value. init clears
 * both.
 */
package com.garbevan;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.HashMap;

public class Global {
    /**
     * The dashboard's header buttons.
     */
    public enum Buttons {
        BACK,
        HOME,
        CLOSE
    }

    private static final String OFFLINE_READABLE = "offline_readable";
    private static final String DISABLED_HEADER_BUTTONS = "disabled_header_buttons";

    private static boolean speciallyLock = false;

    /**
     * Maps each URL to its own HashMap with string values under OFFLINE_READABLE and
     * DISABLED_HEADER_BUTTONS.
     */
    private static HashMap mPageCache = new HashMap();

    public static boolean canOfflineReadable(String url) {

        HashMap pageCache = (HashMap)mPageCache.get(url);

        // Default can offline readable.
        boolean canOfflineReadable = true;
        // if pageCache is exist
        if ( pageCache != null ) {
            String offlineReadableString = (String)pageCache.get(OFFLINE_READABLE);
            // The flag is stored via String.valueOf, so it reads "true" or "false". A missing
            // value counts as not readable, while an uncached URL keeps the default true.
            canOfflineReadable = (offlineReadableString != null) && !offlineReadableString.equals("false");
        }

        return canOfflineReadable;
    }

    public static boolean checkCanUseButtons(Buttons buttonName, String url) {
        if (url == null) {
        	PNLog.w(LogFilter.UI, "URL is null");
            throw new IllegalArgumentException("URL is null");
        }

            // lock check
            boolean isSpeciallyLock = getButtonsLock();
            // While the lock is set, every button is refused whatever the URL.
            if (isSpeciallyLock == false) {
                String disabledType = getDisabledButtons(url);

                boolean canUseButton = false;
                // Example: "back" blocks only BACK, "home" blocks only HOME, and "all" blocks all
                // three. "none", which is returned for an uncached URL, blocks nothing. CLOSE is
                // blocked only by "all".
                if ( buttonName == Buttons.BACK && !(disabledType.equals("all") || disabledType.equals("back"))) {
                    canUseButton = true;
                }
                else if ( buttonName == Buttons.HOME && !(disabledType.equals("all") || disabledType.equals("home"))) {
                    canUseButton = true;
                }
                else if ( buttonName == Buttons.CLOSE && !(disabledType.equals("all"))) {
                    canUseButton = true;
                } else {
                    canUseButton = false;
                }
                return canUseButton;
            }

        return false;

    }

    public static synchronized boolean getButtonsLock() {
    	return speciallyLock;
    }

    public static String getDisabledButtons(String url) {

        HashMap pageCache = (HashMap)mPageCache.get(url);

        if ( pageCache == null ) {
            return "none";
        } else {
            return (String)pageCache.get(DISABLED_HEADER_BUTTONS);
        }
    }

    public static HashMap getPageCache(String url) {
        return (HashMap)mPageCache.get(url);
    }

    public static void init() {
        // A new map drops every cached URL, and the lock is released.
        mPageCache = new HashMap();
        speciallyLock = false;
    }

    public static synchronized void setButtonsLock(boolean flag, String url) {

        PNLog.d(LogFilter.UI, " call Button Lock. to " + ((flag) ? "lock" : "unlock"));

        speciallyLock = flag;

    }

    public static void setPageCache(String url, boolean canOfflineReadable, String disabledButton) {

        HashMap pageCash = new HashMap();
        pageCash.put(OFFLINE_READABLE, String.valueOf(canOfflineReadable));
        pageCash.put(DISABLED_HEADER_BUTTONS, disabledButton);
        mPageCache.put(url, pageCash);

    }
}
