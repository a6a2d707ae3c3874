package com.garbevan.ui.parts;

import android.view.View;

/**
 * Button click that cancels the owning alert and fires its cancel listener.
 */
final class GarbevanAlertCancelButtonListener implements View.OnClickListener {
    GarbevanAlertCancelButtonListener(final GarbevanAlertDialog thisIn ) {
        this.thisIn = thisIn;
    }
    public final void onClick(final android.view.View view) {
        thisIn.cancel();
    }
    final GarbevanAlertDialog thisIn;
}
