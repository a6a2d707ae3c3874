/*
 * Shows the dialogs used when the game must or should be updated. The cases are a missing market
 * URL, a missing market app, and a recommendation to get the new version. Each dialog has its OK
 * text set and a dismiss listener that holds this manager and the controller. The update flag
 * itself is read from Preferences.
 */
package com.garbevan.api.manager;

import android.content.Context;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.api.util.Preferences;
import com.garbevan.ui.parts.GarbevanAlertDialog;

public class ForceUpdateManager {
	
	/**
	 * Shows nothing if garbevanAlertOK returns null. Dismissing the dialog is handled by
	 * UpdateDialogDismissCallback.
	 */
	final void notFoundMarketURL() {
		// Nothing is shown if garbevanAlertOK returns null.
		Context context = GarbevanController.getInstance().getAppContext();
		GarbevanController garbevan = GarbevanController.getInstance();
		GarbevanAlertDialog dialog = garbevan.garbevanAlertOK("MarketURL Not Found", "please update from market.");
		if (dialog != null) {
			dialog.getOkButton().setText(context.getString(R.string.PN_OK));
    		dialog.setOnDismissListener(new UpdateDialogDismissCallback(this, garbevan));
			dialog.show();
		}
	}
	
	final void notFoundMarketApp(String url) {
		
		String errorMessage = "";
		// Both prefix checks run, and a URL matching neither leaves the message empty.
		if( isAndroidMarketApp( url ) ){
			errorMessage = "android market not found.";
		}
		if( isAuoneMarket( url ) ){
			errorMessage = "auone market not found.";
		}
		
		Context context = GarbevanController.getInstance().getAppContext();
		GarbevanController garbevan = GarbevanController.getInstance();
		GarbevanAlertDialog dialog = garbevan.garbevanAlertOK( "Market Not Found", errorMessage );
		if( dialog != null ){
			dialog.getOkButton().setText(context.getString(R.string.PN_OK));
			dialog.setOnDismissListener( new UpdateDialogDismissListener(this, garbevan) );
			dialog.show();
		}
	}
	
	final boolean isAndroidMarketApp( String updateURL ){
		String id = "market://search?q=pname:";
		if( updateURL.indexOf(id) == 0 ){
			return true;
		}
		
		return false;
	}
	
	final boolean isAuoneMarket( String updateURL ){
		String id = "auonemkt://details?id=";
		if( updateURL.indexOf(id) == 0 ){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Check update flag.
	 * @return If you need to update, return true.
	 */
	public boolean checkUpdateState(){
		
		// Reads the stored flag with the application context, so the controller must already
		// exist.
		return Preferences.getUpdateStateFlag( GarbevanController.getInstance().getAppContext() );
	}
	
	/**
	 * Show a dialog recommending the new version of the game.
	 */
	public void updateRecommendation(){
		GarbevanController garbevan = GarbevanController.getInstance();
		Context context = GarbevanController.getInstance().getAppContext();
		
		String message = context.getString(R.string.PN_UI_Click_here_to_get_new_version);
		// Built directly rather than through garbevanAlertOK, so it is always shown. Dismissing it
		// is handled by MarketRedirectDismissListener.
		GarbevanAlertDialog dialog = new GarbevanAlertDialog( context, garbevan.getConfig().mGameTitle, message, 0 );
		dialog.getOkButton().setText(context.getString(R.string.PN_OK));
		dialog.setOnDismissListener( new MarketRedirectDismissListener(this, garbevan) );
		dialog.show();
	}

}
