/*
 * Turns a successful agreement lookup into a JSON reply for the pending native request held by
 * AgreementController. After the request callback fires, it passes completion on to the wrapped
 * default listener.
 */
package com.garbevan.ui.controller;

import com.garbevan.Agreement;
import com.garbevan.api.manager.ManagerListener;
import com.garbevan.api.manager.NullAgreementManagerListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class AgreementShowListener extends NullAgreementManagerListener {
	final AgreementController controller;

	AgreementShowListener(AgreementController controller,
			ManagerListener defaultListener) {
		super(defaultListener);
		this.controller = controller;
	}

	@Override
	public final void onAgreementShowSuccess(List agreements) {
		JSONObject json = new JSONObject();
		for (java.lang.Object o : agreements) {
			Agreement agreement = (Agreement) o;
			try {
				json.put("created_at", agreement.getCreatedAt());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		controller.request.setAsOkWithObject(json, "agreement");
		controller.request.performCallback();
		delegate.onComplete();
	}
}
