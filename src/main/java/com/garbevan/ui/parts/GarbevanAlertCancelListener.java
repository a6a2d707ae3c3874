package com.garbevan.ui.parts;

import android.view.View;

/**
 * Cancels the owning alert dialog, which also fires its cancel listener.
 */
final class GarbevanAlertCancelListener implements View.OnClickListener {
    GarbevanAlertCancelListener( final GarbevanAlertDialog thisIn ) {
        this.thisIn = thisIn;
    }
    public final void onClick(final android.view.View view) {
        this.thisIn.cancel();
    }
    final GarbevanAlertDialog thisIn;
}
