package com.elroria.findtheasanuma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceView;

import java.util.Timer;

/**
 * Hosts GameView on a SurfaceView. A Timer polls through HandlerPostTask, and endStage routes the
 * ended run: quit after a win saves and returns to the title, game over opens the result screen,
 * clear shows the ending.
 */
public class GameActivity extends Activity {
    Handler handler;
    GameView gameView;
    EndingView endingView;
    private Timer timer;
    private double screenWidth;
    private double screenHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();

        final Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();

        // A new game is stage 0 with 5 bullets.
        final Intent intent = getIntent();
        SurfaceView surfaceView = new SurfaceView(this);
        gameView = new GameView(this, surfaceView, screenWidth, screenHeight,
                intent.getIntExtra("stage", 0), intent.getIntExtra("bullet", 5));
        setContentView(surfaceView);

        timer = new Timer();
        timer.schedule(new HandlerPostTask(this), 100, 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // GameView clears canTap on every shot; lifting the finger allows the next one.
        if (me.getAction() == MotionEvent.ACTION_UP) {
            gameView.canTap = true;
        }
        return gameView.onTouchEvent(me);
    }

    /**
     * Runs on the UI thread every 100 ms. Waits until the game loop has stopped, so the game-over
     * bullet holes are shown first.
     */
    void endStage() {
        if (timer == null || gameView.running) return;
        timer.cancel();
        timer = null;
        switch (gameView.gameState) {
        case 3:
            // stage is already the next one and chances includes the refill.
            gameView.settings.saveProgress(gameView.stage, gameView.chances);
            finish();
            break;
        case 2:
            startActivity(new Intent(this, ResultActivity.class));
            finish();
            break;
        case 4:
            SurfaceView endingSurface = new SurfaceView(this);
            endingView = new EndingView(this, endingSurface, screenWidth, screenHeight);
            setContentView(endingSurface);
            break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loops cannot restart once their surface is gone, so leaving ends the game; Back
        // from the ending returns to the title the same way.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        gameView.soundPool.release();
    }
}
