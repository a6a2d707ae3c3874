/*
 * Click handler that dismisses the dashboard of the base dashboard activity it was built with,
 * whichever view is clicked.
 */
package com.garbevan.ui;

import android.view.View;

final class DismissDashboardListener implements View.OnClickListener {

    final BaseDashboardActivity activity;
    
    DismissDashboardListener(BaseDashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.dismissDashboard();
    }

}
