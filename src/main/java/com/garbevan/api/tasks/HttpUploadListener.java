/*
 * Records an AsyncDownload outcome as a name-value pair in an HttpUploadTask's result list, then
 * releases the task's semaphore to wake the background thread waiting on it.
 */
package com.garbevan.api.tasks;

import com.garbevan.api.networklmpl.http.AsyncDownload;
import com.garbevan.api.networklmpl.http.HttpFailureException;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import org.apache.http.message.BasicNameValuePair;

final class HttpUploadListener implements AsyncDownload.downloadFromURLInterface
{
	final HttpUploadTask task;

	HttpUploadListener(HttpUploadTask task)
	{
		this.task = task;
	}

	@Override
	public final void onFailure(HttpFailureException e)
	{
		task.resultDictionary.add(new BasicNameValuePair("error", ""));
		task.mHttpFailureException = e;
		// The release comes after the writes above so the waiting thread sees the recorded result.
		task.mSemaphore.release();
	}

	@Override
	public final void onSuccess(String response)
	{
		task.resultDictionary.add(new BasicNameValuePair("resultData", response));
		task.mSemaphore.release();
	}

	@Override
	public final void onUpdate(long current, long total)
	{
		// Progress is only logged and nothing is released here, so the task keeps waiting for
		// success or failure.
		PNLog.i(LogFilter.HTTP_REQUEST, "Call onUpdate");
	}
}
