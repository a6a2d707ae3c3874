package com.garbevan.ui;

import com.garbevan.api.util.StringUtil;

final class NameLabelUpdater implements Runnable {

    final DashboardActivity activity;
    
    NameLabelUpdater(DashboardActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        // Shows "GARBEVAN" when no user is logged in, otherwise the display name cut to 15
        // characters.
        activity.nameLabel.setText(activity.garbevan.getCurrentUser() == null ? "GARBEVAN"
                : StringUtil.truncateString(activity.garbevan.getCurrentUser().getDisplayname(), 15));
    }
    
}
