package com.elroria.findtheasanuma;

import android.content.DialogInterface;

/**
 * "Yes" of the title's continue dialog: resumes at the saved stage with the saved bullets.
 */
class ContinueClickListener implements DialogInterface.OnClickListener {

    final TitleActivity activity;

    ContinueClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.launchActivityWithStage(".GameActivity", activity.continueStage, activity.bulletCount);
    }
}
