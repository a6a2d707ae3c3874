/*
 * Click listener that calls dismiss() on the GarbevanAlertDialog passed to its constructor.
 */
package com.garbevan.ui.parts;

import android.view.View;

final class GarbevanAlertDismissListener implements View.OnClickListener {
    GarbevanAlertDismissListener( final GarbevanAlertDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onClick(final android.view.View obj) {
        this.dialog.dismiss();
    }
    final GarbevanAlertDialog dialog;
}
