/*
 * On click, has MainActivity start the activity named ".TitleActivity", then finishes
 * MainActivity.
 */
package com.elroria.findtheasanuma;

import android.view.View;

class StartButtonListener implements View.OnClickListener {
	
    final MainActivity activity;
    
    StartButtonListener(MainActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view) {
        activity.startActivityByName( ".TitleActivity" );
        activity.finish();
    }
}
