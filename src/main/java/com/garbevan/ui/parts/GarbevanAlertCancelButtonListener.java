/*
 * Click listener that calls cancel() on the GarbevanAlertDialog it was built with.
 */
package com.garbevan.ui.parts;

import android.view.View;

final class GarbevanAlertCancelButtonListener implements View.OnClickListener {
    GarbevanAlertCancelButtonListener(final GarbevanAlertDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onClick(final android.view.View view) {
        dialog.cancel();
    }
    final GarbevanAlertDialog dialog;
}
