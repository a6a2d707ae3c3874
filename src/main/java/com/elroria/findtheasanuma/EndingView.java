/*
 * Plays the closing credits. A render thread draws white text on a black 320 by 480 design canvas
 * through ScaledCanvas and scrolls it up one unit per frame, while one MediaPlayer loops the
 * ending track. The thread starts when the surface is created and runs until running turns false.
 * That happens only in releaseMediaPlayers, which surfaceDestroyed calls.
 */
package com.elroria.findtheasanuma;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public final class EndingView extends SurfaceView implements SurfaceHolder.Callback , Runnable  {
    public Thread gameThread;
    public volatile boolean running;
    public int frameTicks;
    private Resources resources;
    public MediaPlayer[] mediaPlayers;
    private SurfaceHolder holder;
    private ScaledCanvas canvasHelper;
    public int frameCount;

    /**
     * Callbacks are registered on the holder of the given view, not on this view's own holder, so
     * the thread's start and all drawing follow that other surface.
     */
    public EndingView(final Context context, final SurfaceView view, final double designWidth, final double designHeight) {
        super(context);
        holder = view.getHolder();
        holder.addCallback(this);
        
        running = true;
        frameTicks = 0;
        canvasHelper = new ScaledCanvas(holder, designWidth, designHeight);
        resources = getResources();

        frameCount = 0;

        mediaPlayers = new MediaPlayer[1];
        mediaPlayers[0] = MediaPlayer.create(context, R.raw.ending);
    }

    /**
     * Each player is stopped if it is playing, then released. Any exception is swallowed, so one
     * bad player cannot stop running from being cleared. Clearing it ends the render loop after
     * its current frame.
     */
    public final void releaseMediaPlayers() {
        for(MediaPlayer mp : mediaPlayers) {
            try{
                if (mp.isPlaying()) mp.stop();
                mp.release();
            } catch (Exception e) {
            }
        }
        running = false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent me) {
        return true;
    }

    @Override
    public final void run() {
        while(running) {
            final long start = System.currentTimeMillis();
            
            frameCount ++;

            try{
                // Restarts the track from the beginning whenever it is not playing, as on the
                // first frame. Looping then keeps it going, so later frames skip this branch.
                if (mediaPlayers[0] != null) {
                    if(!mediaPlayers[0].isPlaying()) {
                        mediaPlayers[0].seekTo(0);
                        mediaPlayers[0].setLooping(true);
                        mediaPlayers[0].start();
                    }
                }
            } catch (Exception e) {
            }

            canvasHelper.beginDraw();

            canvasHelper.setPaintColor(Color.BLACK);
            canvasHelper.fillRect(0, 0, 320, 480);

            // Scroll the credits up one pixel per frame until they stop
            int displayOffsetY = frameCount;
            // The cap freezes the scroll after 1150 frames, about 38 s at 33 ms a frame. The last
            // line, drawn at 1410, then rests at y 260, and CAST rests at y 50.
            if (displayOffsetY > 1150) {
                displayOffsetY = 1150;
            }

            canvasHelper.setPaintColor(Color.WHITE);
                canvasHelper.setFontSize(15);
                
            // Lines are spaced 30 units apart, with an extra 30 between paragraphs. On frame 1
            // this first line is at y 449, just inside the 480-unit bottom edge.
            canvasHelper.drawText("あなたは、見事山田三等兵からの挑戦を",  10, 450 - displayOffsetY);
            canvasHelper.drawText("退けました！",                        10, 480 - displayOffsetY);

            canvasHelper.drawText("そんなあなたに",                       10, 540 - displayOffsetY);
            canvasHelper.drawText("山田三等兵からメッセージが届いております。", 10, 570 - displayOffsetY);

            canvasHelper.drawText("ーーーーーーーーーーーーーーーーー",         10, 600 - displayOffsetY);

            canvasHelper.drawText("『今回は負けてしまったが、",            10, 630 - displayOffsetY);
            canvasHelper.drawText("これで勝ったと思っているのか？",           10, 660 - displayOffsetY);
            canvasHelper.drawText("まだまだ今回は序の口だ！",                10, 690 - displayOffsetY);

            canvasHelper.drawText("次回では今回のように簡単には",             10, 750 - displayOffsetY);
            canvasHelper.drawText("いかんぞ！",                             10, 780 - displayOffsetY);
            canvasHelper.drawText("また、会う日まで震えて待っているがいい。』", 10, 840 - displayOffsetY);

            canvasHelper.drawText("ーーーーーーーーーーーーーーーーー",         10, 870 - displayOffsetY);

            canvasHelper.drawText("山田は次回作を出す気満々のようです。",      10, 900 - displayOffsetY);

            canvasHelper.drawText("山田からの挑戦を待つあなたは",            10, 960 - displayOffsetY);
            canvasHelper.drawText("その意気込みをアプリレビューに",          10, 990 - displayOffsetY);
            canvasHelper.drawText("書き込んでくれるとありがたい・・・。",     10, 1020 - displayOffsetY);

            canvasHelper.drawText("山田の挑戦はまだまだ続く・・・かもしれない。", 10, 1080 - displayOffsetY);

            canvasHelper.setFontSize(20);
            canvasHelper.drawText("CAST",        130, 1200 - displayOffsetY);
            canvasHelper.drawText("主演", 50, 1260 - displayOffsetY);
            canvasHelper.drawText("山田三等兵",  170, 1290 - displayOffsetY);
            canvasHelper.drawText("音楽", 50, 1320 - displayOffsetY);
            canvasHelper.drawText("魔王魂",  170, 1350 - displayOffsetY);
            canvasHelper.drawText("制作", 50, 1380 - displayOffsetY);
            canvasHelper.drawText("acme inc.",  170, 1410 - displayOffsetY);

            canvasHelper.endDraw();
            
            final long duration = System.currentTimeMillis() - start;
            // Pads each frame to 33 ms. A frame that took 40 ms gives a wait of -7, which is
            // clamped to 0 so the next frame starts at once.
            final long wait = 33L - duration;
            
            try {
                Thread.sleep(  (wait > 0) ? wait : 0   );
            } catch (InterruptedException e) {
            }
        }

        releaseMediaPlayers();
    }

    @Override
    public final void surfaceChanged(final SurfaceHolder holder, final int f, final int w, final int h) {
    }

    @Override
    public final void surfaceCreated(final SurfaceHolder holder) {
        // A new thread is made for each surface creation. Nothing sets running back to true, so
        // after releaseMediaPlayers a thread started for a recreated surface exits at once.
        gameThread = new Thread(this);
        gameThread.start();
    }

    @Override
    public final void surfaceDestroyed(final SurfaceHolder holder) {
        releaseMediaPlayers();
    }
}
