package com.garbevan.api.manager;

/**
 * Ignores the report result; on success it only tells the delegate, if any, that it is complete.
 */
public class NullReportManagerListener extends NullManagerListener implements ReportManagerListener {

	public NullReportManagerListener() { super(false); }
	public NullReportManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullReportManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onReportSuccess() {
		delegateOnComplete();
	}

}
