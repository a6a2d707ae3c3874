/*
 * Title screen. Touches are mapped from screen pixels back to a 320 by 480 design space and
 * matched against four stacked button bands: start a game, open the achievements dashboard, or
 * launch the rank or crew activities. Starting a game reads the saved settings and, when a
 * continue stage is stored, asks whether to resume. The Garbevan login callbacks set a static flag
 * that gates achievement unlocks, and getGameConfig supplies ids read from an encoded asset.
 */
package com.elroria.findtheasanuma;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.garbevan.Config;
import com.garbevan.Garbevan;
import com.garbevan.GarbevanActivity;
import com.garbevan.GarbevanError;
import com.garbevan.User;

import java.io.DataInputStream;
import java.util.Map;

public class TitleActivity extends GarbevanActivity {
    /**
     * Set to the newest instance in onCreate.
     */
    static TitleActivity current;

    public static boolean loggedIn = false;
    public SoundPool soundPool;
    public int[] soundIds;
    public boolean touchEnabled;
    public double scaleX;
    public double scaleY;
    public double screenWidth;
    public double screenHeight;
    public SettingsDbHelper saveDataManager;
    int continueStage;
    int bulletCount;
    private final double designWidth = 320;
    private final double designHeight = 480;
    
    /**
     * Skips the unlock silently while no user is logged in.
     */
    public static void unlockAchievement(int aid) {
        if (loggedIn) {
            Garbevan.unlockAchievement(aid);
        }
    }

    /**
     * Coordinates are in design units. Every button shares the x span 12 to 186, inclusive at both
     * ends, and buttons differ only in their y band.
     */
    private static boolean isInButton(int x, int y, int top, int bottom) {
        return (x >= 12) && (x <= 186) && (y >= top) && (y <= bottom);
    }
    
    /**
     * The name is appended to the package name, so ".GameActivity" resolves to that class in this
     * package. Every launch uses request code 1.
     */
    protected final void launchActivity(String name) {
        Intent launchIntent;
        launchIntent = new Intent();
        launchIntent.setClassName(getPackageName(), getPackageName() + name);
        this.startActivityForResult(launchIntent, 1);
    }

    /**
     * Same launch as launchActivity, with the stage and bullet count passed as the int extras
     * "stage" and "bullet".
     */
    protected final void launchActivityWithStage(String name, int stage, int bullet) {
        Intent launchIntent;
        launchIntent = new Intent();
        launchIntent.putExtra("stage", stage);
        launchIntent.putExtra("bullet", bullet);
        launchIntent.setClassName(getPackageName(), getPackageName() + name);
        this.startActivityForResult(launchIntent, 1);
    }

  @Override
  protected Config getGameConfig() {
      // Login state is reset to false here and is set true only by onUserDidLogin. Any failure
      // opening or reading the asset gives a null config instead of an exception.
      Config config = null;
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      loggedIn = false;
      String title = "山田三等兵";
      Oni decoder = new Oni();
      try{
       // The decoded stream holds two UTF strings in order: the Garbevan id, then the API key.
       DataInputStream dataStream = decoder.decryptStream(this.getResources().getAssets().open("uhotsu"));
        String garbevanId = dataStream.readUTF();
        String apiKey = dataStream.readUTF();
                config = new Config(this, garbevanId, apiKey, title, null);
      }catch(Exception ioe){
              config = null;
      }
      return config;
  }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
 
        setContentView(R.layout.title);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final WindowManager wm  = getWindow().getWindowManager();
        final Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        // Scale factors from design space to pixels. A 480 by 800 display gives 1.5 and about
        // 1.667, which onTouchEvent divides back out.
        scaleX = screenWidth / designWidth;
        scaleY = screenHeight / designHeight;

        current = this;
        
        touchEnabled = true;
        
        // Allows up to 15 overlapping streams. Only the shot sound is loaded, at index 0 of
        // soundIds.
        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        soundIds = new int[1];
        soundIds[0] = soundPool.load(this, R.raw.shot, 1);
        
        saveDataManager = new SettingsDbHelper(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        touchEnabled = true;
    }

    @Override
    protected void onDestroy() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        super.onDestroy();
    }

    /** A dialog over the title (the achievements button offline) takes the focus and gives it back on close. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            touchEnabled = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // On that 480 by 800 display, a touch at pixel (300, 500) maps to design (200, 300). That
        // is right of the 186 edge, so no button fires.
        final int x = (int)((me.getX() / scaleX));
        final int y = (int)((me.getY() / scaleY));
        // Cleared on the first button hit and set again in onResume or when the title regains
        // the window focus. This keeps a down followed by moves from firing twice.
        if (touchEnabled) {
            if ((me.getAction() == MotionEvent.ACTION_DOWN) ||
                (me.getAction() == MotionEvent.ACTION_MOVE)) {
                if (isInButton(x, y, 256, 291)) {
                    touchEnabled =  false;
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
                    Map<String, String> settings = saveDataManager.getSettings();
                    try {
                        // A missing or non-numeric value in either setting sends both to the
                        // new-game defaults of stage 0 and 5 bullets, even if the first one
                        // parsed.
                        continueStage = Integer.valueOf(settings.get("continue"));
                        bulletCount = Integer.valueOf(settings.get("bullet"));
                    } catch (Exception e) {
                        continueStage = 0;
                        bulletCount = 5;
                    }
                    // The dialog is not cancelable, so the back key cannot close it. Each button
                    // passes this activity to its listener.
                    if (continueStage != 0){
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle("コンティニュー");
                        builder.setMessage("続きからはじめますか？");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Yes", new ContinueClickListener(this));
                        builder.setNegativeButton("No", new NewGameClickListener(this));
                        builder.show();
                    } else {
                        launchActivity(".GameActivity");
                    }
                } else if (isInButton(x, y, 301, 338)) {
                    touchEnabled =  false;
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
                    Garbevan.launchDashboardWithAchievementsView(this);
                } else if (isInButton(x, y, 346, 383)) {
                    touchEnabled =  false;
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
                    launchActivity(".MyRankActivity");
                } else if (isInButton(x, y, 391, 427)) {
                    touchEnabled =  false;
                    soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
                    launchActivity(".CrewAppActivity");
                }
            }
       }
        return true;
    }

    @Override
    protected void onUserDidLogin(User me) {
        // The flag is static, so it outlives this instance and is read by unlockAchievement.
        loggedIn = true;
    }

    @Override
    protected void onUserDidFailToLogin(GarbevanError error) {
        loggedIn = false;
    }
}
