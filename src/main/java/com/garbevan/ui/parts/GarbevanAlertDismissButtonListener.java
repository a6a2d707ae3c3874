package com.garbevan.ui.parts;

import android.view.View;

/**
 * Button click listener that dismisses the owning alert dialog.
 */
final class GarbevanAlertDismissButtonListener implements View.OnClickListener {
    GarbevanAlertDismissButtonListener(final GarbevanAlertDialog thisIn ) {
        this.thisIn = thisIn;
    }
    public final void onClick(final android.view.View obj) {
        this.thisIn.dismiss();
    }
    final GarbevanAlertDialog thisIn;
}
