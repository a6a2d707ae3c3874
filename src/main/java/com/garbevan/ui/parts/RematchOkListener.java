package com.garbevan.ui.parts;

import android.view.View;

import com.garbevan.GarbevanController;

/**
 * Accepts the rematch through the shared GarbevanController instance on click.
 */
final class RematchOkListener implements View.OnClickListener {
    RematchOkListener(final RematchDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onClick(final android.view.View view) {
        dialog.dismiss();
        GarbevanController.getInstance().rematchOk();
    }
    final RematchDialog dialog;
}
