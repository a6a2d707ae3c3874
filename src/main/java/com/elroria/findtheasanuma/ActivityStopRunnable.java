/*
 * Ends the stage of the GameActivity held by the posting HandlerPostTask, running through that
 * activity's handler.
 */
package com.elroria.findtheasanuma;

final class ActivityStopRunnable implements Runnable {

    final HandlerPostTask timerTask;

    ActivityStopRunnable(final HandlerPostTask task) {
        timerTask = task;
    }

    @Override
    public final void run() {
        timerTask.activity.endStage();
    }
}
