/*
 * Shows the result layout and loads two sounds into a SoundPool. A touch plays the shot sound and
 * closes the screen, and onDestroy releases the pool.
 */
package com.elroria.findtheasanuma;

import android.app.Activity;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Game-over screen. ResultSoundListener plays the jingle (soundIds[1]) once the sounds are loaded.
 * A tap returns to the title.
 */
public class ResultActivity extends Activity {
    public SoundPool soundPool;
    public int[] soundIds;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.result);

        soundPool = new SoundPool(15, AudioManager.STREAM_MUSIC, 0);
        // The listener is registered before either load call, so it is in place for every
        // completion.
        soundPool.setOnLoadCompleteListener(new ResultSoundListener(this));
        // shot:0, result:1
        soundIds = new int[2];
        soundIds[0] = soundPool.load(this, R.raw.shot, 1);
        soundIds[1] = soundPool.load(this, R.raw.result, 1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Only ACTION_DOWN plays and finishes. Returning true for every action keeps the whole
        // gesture here.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
            finish();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }
}
