/*
 * Click listener that calls cancel() on the GarbevanAlertDialog passed to its constructor.
 */
package com.garbevan.ui.parts;

import android.view.View;

final class GarbevanAlertCancelListener implements View.OnClickListener {
    GarbevanAlertCancelListener( final GarbevanAlertDialog dialog ) {
        this.dialog = dialog;
    }
    public final void onClick(final android.view.View view) {
        this.dialog.cancel();
    }
    final GarbevanAlertDialog dialog;
}
