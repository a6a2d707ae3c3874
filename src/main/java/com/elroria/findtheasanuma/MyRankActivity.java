/*
 * Reads the screen size and the settings map into public fields, then builds PictureBookView with
 * itself, so every field is set before the view gets the activity.
 */
package com.elroria.findtheasanuma;

import android.app.Activity;
import android.os.Bundle;
import android.view.Display;

import java.util.Map;

/**
 * The picture book: PictureBookView draws each picture whose flag in the settings is "1".
 */
public class MyRankActivity extends Activity {
    public double screenWidth;
    public double screenHeight;
    public double scaleX;
    public double scaleY;
    Map rankMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Turns 320x480 layout units into pixels, in double arithmetic: a 480x800 screen gives
        // scaleX 1.5 and scaleY about 1.67.
        scaleX = screenWidth / 320;
        scaleY = screenHeight / 480;
        rankMap = new SettingsDbHelper(this).getSettings();
        setContentView(new PictureBookView(this, this));
    }
}
