/*
 * Click handler that closes the alert dialog it was built with, whichever view was clicked.
 */
package com.garbevan;

import android.view.View;

import com.garbevan.ui.parts.GarbevanAlertDialog;

final class DialogDismissClickListener implements View.OnClickListener {
    private final GarbevanAlertDialog dialog;

    DialogDismissClickListener(GarbevanAlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
