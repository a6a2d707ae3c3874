/*
 * Decides where app startup goes next each time it runs on the activity's handler. Until the
 * privacy agreement for the current agreement version is recorded, it keeps rescheduling the
 * wait-to-agree check. When offline it opens the dashboard at once. When online it shows a loading
 * dialog and waits for an active session before opening the dashboard.
 */
package com.garbevan;

import android.app.ProgressDialog;
import android.content.Context;

import com.garbevan.api.util.Preferences;

final class ActivityStartupRunnable implements Runnable {

	final GarbevanActivity activity;

	ActivityStartupRunnable(GarbevanActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		GarbevanController controller = GarbevanController.getInstance();
		Context context = controller.getAppContext();
		Boolean hasAgreed = Preferences.getStateOfAgreement(context,
				InternalSettings.mAgreementVersion);

		// While the user has not agreed, the check is polled again after
		// CHECK_AGREE_INTERVAL_TIME_MILLIS rather than blocking.
		if (!hasAgreed)
			activity.mHandler.postDelayed(
					activity.waitToAgreeToPrivacyPolicyRunnable, GarbevanActivity.CHECK_AGREE_INTERVAL_TIME_MILLIS);
		else if (controller.isConnectedToNetwork()) {
			// A dialog is created only when none is visible and the activity is not finishing, so
			// repeated runs do not stack dialogs.
			if (activity.mProgressDialog == null
					|| !activity.mProgressDialog.isShowing())
				if (!activity.isFinishing())
					activity.mProgressDialog = ProgressDialog
							.show(activity, "", "Loading. Please wait...",
									true);
			GarbevanCore core = GarbevanCore.getInstance();
			if (core.hasActiveSession()) {
				if (!controller.getCurrentUser().isGuest())
					activity.launchDashboard(context);
				if (activity.mProgressDialog != null) {
					activity.mProgressDialog.dismiss();
					activity.mProgressDialog = null;
				}
				// Dropping the handler ends the rescheduling once startup has reached a result.
				activity.mHandler = null;
			} else
				activity.mHandler.postDelayed(
						activity.waitToAgreeToPrivacyPolicyRunnable, GarbevanActivity.CHECK_AGREE_INTERVAL_TIME_MILLIS);
		} else {
			activity.launchDashboard(context);
			activity.mHandler = null;
		}

	}
}
