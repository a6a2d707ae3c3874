/*
 * Click handler for a retry dialog: it closes the dialog, then calls the manager's startAccepting
 * again on the thread that delivers the click.
 */
package com.garbevan.api.networklmpl.nearby;

import android.view.View;

import com.garbevan.ui.parts.GarbevanAlertDialog;

final class RetryAcceptClickListener implements View.OnClickListener {
    final NearbyManager manager;
    private final GarbevanAlertDialog dialog;

    RetryAcceptClickListener(NearbyManager manager, GarbevanAlertDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        manager.startAccepting();
    }
}
