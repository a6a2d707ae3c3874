/*
 * Runnable that refreshes a RematchDialog by passing the dialog's own mSec and mMSec back to its
 * updateState.
 */
package com.garbevan.ui.parts;

final class RematchUpdateTask implements Runnable {
    RematchUpdateTask( final RematchDialog dialog ) {
        this.dialog = dialog;
    }
    public final void run() {
        dialog.updateState(dialog.mSec, dialog.mMSec);
    }
    final RematchDialog dialog;
}
