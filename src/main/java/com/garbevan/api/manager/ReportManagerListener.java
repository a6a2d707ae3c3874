/*
 * Success needs no data; errors arrive through ManagerListener.
 */
package com.garbevan.api.manager;

/**
 * Callback for ReportManager.sendReport.
 */
public interface ReportManagerListener extends ManagerListener {

	public void onReportSuccess();

}
