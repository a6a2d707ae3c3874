package com.elroria.findtheasanuma;

import android.app.Activity;
import android.os.Bundle;

/**
 * The crew's app page, opened from the title's fourth button. Back returns to the title.
 */
public class CrewAppActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crewapp);
    }
}
