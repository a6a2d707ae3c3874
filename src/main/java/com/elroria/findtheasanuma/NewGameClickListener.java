package com.elroria.findtheasanuma;

import android.content.DialogInterface;

/**
 * "No" of the title's continue dialog: a new game from stage 0 with 5 bullets.
 */
class NewGameClickListener implements DialogInterface.OnClickListener {

    final TitleActivity activity;

    NewGameClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchActivity(".GameActivity");
    }
}
