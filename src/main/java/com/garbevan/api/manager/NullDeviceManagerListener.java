package com.garbevan.api.manager;

/**
 * Ignores the device transfer result; on success it only tells the delegate, if any, that it is
 * complete.
 */
public class NullDeviceManagerListener extends NullManagerListener implements DeviceManagerListener {

	public NullDeviceManagerListener() { super(false); }
	public NullDeviceManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullDeviceManagerListener(ManagerListener delegate) { super(delegate); }

	@Override
	public void onTransferSuccess() {
		delegateOnComplete();
	}

}
