/*
 * Posts to the agreement show endpoint and hands the reply's "agreement" object, wrapped in a
 * single-element list, to the listener's onAgreementShowSuccess.
 */
package com.garbevan.api.tasks;

import com.garbevan.Agreement;
import com.garbevan.api.manager.AgreementManagerListener;
import com.garbevan.api.networklmpl.http.HTTPService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AgreementShowTask extends GarbevanTask {

    public AgreementShowTask(HTTPService httpService, AgreementManagerListener listener) {
        super(httpService, "/agreement/show", listener, true);
    }

    /**
     * Always returns a list with exactly one entry, built from the given object.
     */
    private List getAgreements(JSONObject json) {
        List agreements = new ArrayList();
        Agreement agreement = new Agreement(json);
        agreements.add(agreement);
        return agreements;
    }

    @Override
    protected void onPostGarbevanExecute(JSONObject json, String originalJSON) {
        // optJSONObject yields null when "agreement" is absent or not an object, and that null
        // goes on to getAgreements unchanged.
        final JSONObject object = json.optJSONObject("agreement");
        List agreements = getAgreements(object);
        ((AgreementManagerListener) mListener).onAgreementShowSuccess(agreements);
    }
}
