package com.garbevan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Connectivity information receiver
 */
final class NetworkChangeReceiver extends BroadcastReceiver
{
	final GarbevanController controller;


	NetworkChangeReceiver(GarbevanController controller) {
		this.controller = controller;
	}

	/**
	 * The intent's contents are ignored, and the controller reads connectivity again itself on
	 * every broadcast.
	 */
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		// Re-check the network state whenever connectivity changes
		controller.isConnectedToNetwork();
	}
}
