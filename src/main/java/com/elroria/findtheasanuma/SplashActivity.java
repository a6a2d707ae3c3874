package com.elroria.findtheasanuma;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

/**
 * The launcher. Shows the splash image, then SplashNavigator opens the start screen.
 */
public class SplashActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        new Handler().postDelayed(new SplashNavigator(this), 2000);
    }
}
