/*
 * Bridges AsyncDownload callbacks into an HttpDownloadTask: it writes the outcome into the task's
 * result bundle and failure field, then calls performBlockOnCallbackThread.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.networklmpl.http.AsyncDownload;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

final class HttpDownloadListener implements AsyncDownload.downloadFromURLInterface
{
	final HttpDownloadTask task;

	HttpDownloadListener(HttpDownloadTask task)
	{
		this.task = task;
	}

	@Override
	public final void onFailure(HttpFailureException e)
	{
		// Downstream, only the "resultData" key decides the outcome and this "error" entry is
		// never read, so the absence of resultData is what signals failure.
		task.resultDictionary.putString("error", "");
		// Stored before the callback so that performBlockOnCallbackThread can pass it to the
		// listener.
		task.mHttpFailureException = e;
		task.performBlockOnCallbackThread(task.resultDictionary);
	}

	@Override
	public final void onSuccess(String response)
	{
		PNLog.i(LogFilter.HTTP_REQUEST, "doInBackground:onSuccess. message\n" + response);
		task.resultDictionary.putString("resultData", response);
		task.performBlockOnCallbackThread(task.resultDictionary);
	}

	@Override
	public final void onUpdate(long current, long total)
	{
	}
}
