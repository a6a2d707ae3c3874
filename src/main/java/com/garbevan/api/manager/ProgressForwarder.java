/*
 * Passes each progress report to its UpdateResourcesTask as a target, progress, max triple.
 * AsyncTask then delivers the triple to onProgressUpdate on the main thread.
 */
package com.garbevan.api.manager;

final class ProgressForwarder extends WebUiResourceUpdateManagerListener {

	final UpdateResourcesTask task;

	ProgressForwarder(UpdateResourcesTask updateResourcesTask) {
		this.task = updateResourcesTask;
	}

	@Override
	public final void onProgressChanged(int target, int progress, int max) {
		task.publishProgressValues(new Integer[]{target, progress, max});
	}

}
