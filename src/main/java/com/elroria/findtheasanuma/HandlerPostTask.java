/*
 * A TimerTask that, when fired on the Timer's thread, posts an ActivityStopRunnable to the
 * activity's handler so that endStage runs there.
 */
package com.elroria.findtheasanuma;

import java.util.TimerTask;

final class HandlerPostTask extends TimerTask {
    final GameActivity activity;

    HandlerPostTask(final GameActivity gameActivity) {
        activity = gameActivity;
    }

    @Override
    public final void run() {
        activity.handler.post(new ActivityStopRunnable(this));
    }
}
