package com.garbevan.ui.parts;

import android.view.View;

import com.garbevan.GarbevanController;

/**
 * Declines the rematch through the shared GarbevanController instance on click.
 */
final class RematchCancelListener implements View.OnClickListener {
    RematchCancelListener( final RematchDialog dialog ) {
        this.dialog = dialog;
    }

    public final void onClick(final android.view.View view) {
        dialog.dismiss();
        GarbevanController.getInstance().rematchCancel();
    }

    final RematchDialog dialog;
}
