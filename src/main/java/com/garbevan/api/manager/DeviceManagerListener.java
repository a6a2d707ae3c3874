/*
 * Only the success case is declared here, and it carries no data.
 */
package com.garbevan.api.manager;

/**
 * Callback for DeviceManager.transfer.
 */
public interface DeviceManagerListener extends ManagerListener {

	public void onTransferSuccess();

}
