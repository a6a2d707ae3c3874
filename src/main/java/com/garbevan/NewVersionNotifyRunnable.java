/*
 * Shows a notification announcing a new version. The title fills the current game's version into a
 * localized format string, and the button's click listener opens the market search for this
 * package.
 */
package com.garbevan;

final class NewVersionNotifyRunnable implements Runnable {
	
	final GarbevanActivity activity;
	
	NewVersionNotifyRunnable(GarbevanActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
    	// Now let's notify user some message...
    	int iconId = R.drawable.pn_notification_garbevan_icon;
    	String titleText = String.format(
    			activity.getString(R.string.PN_UI_New_version_available),
    			activity.garbevan.getCurrentGame().getVersion());
    	String buttonText = activity.getString(R.string.PN_UI_Click_here_to_get_new_version);
    	
    	activity.garbevan.getNotificationManager().show(
    			activity.getApplicationContext().getResources(),
    			iconId, titleText, buttonText, 
    			new MarketClickListener(this));		
	}
	
}
