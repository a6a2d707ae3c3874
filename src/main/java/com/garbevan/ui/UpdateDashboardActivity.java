/*
 * Screen that runs a web UI resource update and shows its progress. onCreate starts the manager's
 * automatic update when a garbevan instance exists. onStart attaches the ResourceUpdateListener
 * that moves the bar and the stage messages, and onPause detaches it when the activity finishes
 * mid-update. While an update runs, finish only cancels it and the activity stays open. Otherwise
 * finish passes the stack URI back to the caller.
 */
package com.garbevan.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbevan.R;
import com.garbevan.User;
import com.garbevan.api.manager.WebUiResourceUpdateManager;
import com.garbevan.api.manager.WebUiResourceUpdateManagerListener;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Shows the progress of the web UI resource update.
 */
public class UpdateDashboardActivity extends BaseDashboardActivity {

	public static final String INTENT_EXTRA_EXTRACT_ONLY	= "com.garbevan.ui.parts.DashboardView.extract_only";
	public static final String INTENT_EXTRA_STACK_URI		= "com.garbevan.ui.parts.DashboardView.stack_uri";
	public static final String RESULT_INTENT_EXTRA_STACK_URI = "com.garbevan.ui.UpdateDashboardActivity.stack_uri";
	
	
	ProgressBar progressBar;
	TextView[] progressMessage;
	/**
	 * Index into progressMessage of the visible stage message.
	 */
	int progressState;

	/**
	 * isResourceUpdating makes finish cancel instead of close; isUpdateInterrupted makes finish
	 * report result code 2 instead of RESULT_OK.
	 */
	boolean isResourceUpdating;
	boolean isUpdateInterrupted;
	
	@Override
	public void finish() {
		PNLog.i(LogFilter.DASHBOARD, "UpdateDashboardActivity.finish. (Updating:" + this.isResourceUpdating + ")");
		if ( this.isResourceUpdating ) {
			this.webUIResourceUpdateManager.cancel();
		} else {
			String stackUri = getIntent().getStringExtra(INTENT_EXTRA_STACK_URI);
			// A result is set only when the caller passed a stack URI, which is sent back
			// unchanged under the result key.
			if ( stackUri != null ) {
				Intent data = new Intent();
				data.putExtra(RESULT_INTENT_EXTRA_STACK_URI, stackUri);
				setResult(( isUpdateInterrupted ) ? 2 : RESULT_OK, data);
			}
			super.finish();
		}
	}
	
	@Override
	public void onGameUpdateCatched(String gameUpdateShortageUrl) {
	}
	
	@Override
	public void onLogIn() {
	}
	
	@Override
	public void onLogOut() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pn_update);
		
		progressBar = (ProgressBar)findViewById(R.id.ProgressBar02);
		progressMessage = new TextView[] { 
				(TextView)findViewById(R.id.TextViewExtract),
				(TextView)findViewById(R.id.TextViewWaiting),
				(TextView)findViewById(R.id.TextViewDownload),
				(TextView)findViewById(R.id.TextViewVerify),
				(TextView)findViewById(R.id.TextViewCopy), 
		};
		// A missing extra defaults to true, so the update runs in extract-only mode.
		boolean extractOnly = getIntent().getBooleanExtra(INTENT_EXTRA_EXTRACT_ONLY, true);
		
		// Without garbevan no update starts and both flags stay false, so finish closes at once
		// with RESULT_OK.
		this.isResourceUpdating = false;
		this.isUpdateInterrupted = false;
		// Without garbevan no update starts and isResourceUpdating stays false, so finish closes at
		// once.
		if ( this.garbevan != null ) {
			// Resource Update ...
			this.webUIResourceUpdateManager = this.garbevan.getWebUiResourceUpdateManager();
			this.webUIResourceUpdateManagerListener = new ResourceUpdateListener(this);
			this.isResourceUpdating = true;
			// Starting at 0 makes the extract message the one the listener hides on the first
			// stage change.
			this.progressState = 0;
			this.webUIResourceUpdateManager.automaticUpdateWithManifestUrl(extractOnly);
		}
	}

	@Override
	public void onSwitchUser(User newUser) {
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Detaching only when finishing keeps the listener across an ordinary pause; onStart
		// reattaches it.
		if ( isFinishing() ) {
			if ( isResourceUpdating ) {
				this.webUIResourceUpdateManager.setUpdateResourceListener(null);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The manager field is set only when garbevan is non-null, so this guard matches the one
		// in onCreate.
		if ( this.garbevan != null ) {
			this.webUIResourceUpdateManager.setUpdateResourceListener(this.webUIResourceUpdateManagerListener);
		}
	}

	private WebUiResourceUpdateManager webUIResourceUpdateManager;
	
	private WebUiResourceUpdateManagerListener webUIResourceUpdateManagerListener = null;
	
}
