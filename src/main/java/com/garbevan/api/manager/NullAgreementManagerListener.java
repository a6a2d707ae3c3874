/*
 * Agreement listener that ignores results: a successful agreement display only completes the
 * delegate, if any.
 */
package com.garbevan.api.manager;

import java.util.List;

public class NullAgreementManagerListener extends NullManagerListener implements
		AgreementManagerListener {

	public NullAgreementManagerListener() { super(false); }
	public NullAgreementManagerListener(boolean useGarbevanListener) { super(useGarbevanListener); }
	public NullAgreementManagerListener(ManagerListener delegate) { super(delegate); }


	@Override
	public void onAgreementShowSuccess(List legalDocs) {
		delegateOnComplete();
	}

}
