/*
 * Click listener that calls dismiss() on the GarbevanAlertDialog it was built with, closing it.
 */
package com.garbevan.ui.parts;

import android.view.View;

final class GarbevanAlertDismissButtonListener implements View.OnClickListener {
    GarbevanAlertDismissButtonListener(final GarbevanAlertDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onClick(final android.view.View obj) {
        this.dialog.dismiss();
    }
    final GarbevanAlertDialog dialog;
}
