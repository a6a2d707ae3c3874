/*
 * Counts per-user image URL completions and hands the shared list to the batch listener once the
 * count reaches total. The User passed to each callback is not used, and the list is passed on as
 * it was given.
 */
package com.garbevan.api.manager;

import com.garbevan.User;
import com.garbevan.api.manager.UserManager.getImageURLListUserListener;
import com.garbevan.api.manager.UserManager.getImageURLUserListener;

import java.util.List;

final class ImageUrlBatchListener implements getImageURLUserListener {

    final UserManager userManager;
    
    private final int total;
    private final getImageURLListUserListener listener;
    private final List list;

    int completedCount;

    ImageUrlBatchListener(UserManager userManager, int total, getImageURLListUserListener bypass, List list) {
        this.userManager = userManager;
        this.total = total;
        this.listener = bypass;
        this.list = list;
        this.completedCount = 0;
    }
    
    @Override
    public final void onComplete(User user) {
        completedCount++;
        // The equality test fires only once: with total 3, the third call completes the batch and
        // any later calls do nothing.
        if (total == completedCount) {
            listener.onComplete(list);
        }
    }
}
