package com.garbevan.api.manager;

import java.util.List;

/**
 * Callback for AgreementManager.show(). It receives the agreements list on success.
 */
public interface AgreementManagerListener extends ManagerListener {
	
	/**
	 * Called when the agreement request of AgreementManager.show() succeeds.
	 * @param agreements
	 */
	public void onAgreementShowSuccess(List agreements);

}
