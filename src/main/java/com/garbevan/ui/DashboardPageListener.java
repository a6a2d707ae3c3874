package com.garbevan.ui;

import android.graphics.Bitmap;
import android.webkit.WebView;

import com.garbevan.GarbevanController;
import com.garbevan.ui.parts.DashboardViewListener;

final class DashboardPageListener implements DashboardViewListener {

    final DashboardActivity activity;
    
    DashboardPageListener(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // Header alpha is recomputed after every page load.
        activity.setHeaderButtonsAlpha();
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Keep the name label in sync with the current user
        if (activity.nameLabel != null) {
            // The label is overwritten with the full display name whenever it differs. There is no
            // truncation or "GARBEVAN" fallback here, and nothing changes when no user is logged in.
            String nameLabelModel = activity.nameLabel.getText().toString();
            if (GarbevanController.getInstance() != null
                    && GarbevanController.getInstance().getCurrentUser() != null) {
                String expectedName = GarbevanController.getInstance().getCurrentUser().getDisplayname();
                if (!nameLabelModel.equals(expectedName)) {
                    activity.nameLabel.setText(expectedName);
                }
            }
        }
    }

    @Override
    public final void onShouldOverrideUrlLoading(WebView view, String url) {
    }

}
