/*
 * Runs one play session of a stage-by-stage tap-the-target game on a SurfaceView. A background
 * thread ticks about every 33 ms: it advances the flash and countdown timers, the stage clock and
 * the end states, then draws the frame through ScaledCanvas in 320-wide base coordinates. Touches
 * on the UI thread fire shots and test them against the current stage's circular targets. A hit
 * awards rounds, advances the stage and unlocks pictures through SettingsDbHelper. Both paths lock
 * on the view, so a touch never lands in the middle of a frame's update and draw. Each stage goes
 * through an optional title flash, then a countdown, then combat.
 */
package com.elroria.findtheasanuma;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public final class GameView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
	
	/**
	 * Loop flag for run(). It is volatile so that a change made on the UI thread is seen by the
	 * game thread.
	 */
	public volatile boolean running;
	private SurfaceHolder surfaceHolder;
	public Thread gameThread;
	/**
	 * Indexes timeLimits, targetData and the "st<n>" drawable. Stages 0..52 are playable, and 53
	 * means the last stage has been cleared.
	 */
	public int stage;	// 面番号(0～)
	public int gameState;	// 0,1:プレイ中 2:ゲームオーバー 3:終了 4:ゲームクリア
	private ScaledCanvas canvas;
	private Resources resources;
	private BitmapFactory.Options decodeOptions;
	private Bitmap stageBitmap;
	private Bitmap hudBitmap;	// カウントダウン画像以外のHUD
	private Bitmap bulletHoleBitmap;
	private Bitmap[] countdownBitmaps;	// カウントダウン画像
	/**
	 * Frames counted since game over. The drawing code adds one bullet hole every 5 frames.
	 */
	private int bulletHoleFrames;
	/**
	 * Seconds of flash left, reduced by 0.033 each frame. While it is positive, touches and the
	 * countdown wait.
	 */
	private float flashTimer;
	private int stageState;	// 0=戦闘中, 1=勝利時フラッシュ, 2=初回フラッシュ
	/**
	 * Counted in frames from 58 down to -1. Combat timing starts at -1, while shots are accepted
	 * from 0.
	 */
	private int countdown;	// 戦闘開始までのカウントダウン
	public int chances;	// 残弾
	/**
	 * Seconds left in the stage, taken from timeLimits and drained by 0.033 each combat frame.
	 * Reaching 0 ends the game.
	 */
	private float timeRemaining;
	/**
	 * Frames until the looping game sound plays again.
	 */
	private int shotCooldown;	// 効果音の再生間隔
	// 的の座標
	private ArrayList targets;
	/**
	 * Shots are accepted only while this is true. onTouchEvent clears it when it fires a shot.
	 */
	public boolean canTap;	// タップ制限
	public SoundPool soundPool;
	public int[] soundIds;
	public SettingsDbHelper settings;
	/**
	 * Seconds allowed per stage, indexed by stage. It has 53 entries, for stages 0..52.
	 */
	private float[] timeLimits = new float[]{ 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 8, 5, 5, 5, 5, 5, 5, 5, 8, 8, 8,
	  10, 5, 5, 8, 5, 5, 5, 5, 5, 8, 8, 5, 8, 8, 10, 5, 8, 8, 8, 10, 10, 10, 10, 10, 8, 8, 8, 10, 10, 10 };
	/**
	 * One row per stage of x, y, radius triples in base units. initStage reads up to ten triples,
	 * so a row of 6 values gives two targets.
	 */
	private int[][] targetData = new int[][] {
      { 295, 259, 65, 292, 346, 43, 239, 364, 31 },
      { 40, 156, 29, 63, 190, 19, 35, 190, 16 },
      { 290, 170, 19, 301, 200, 23, 295, 224, 11 },
      { 26, 102, 20, 25, 134, 22 },
      { 275, 26, 16, 263, 51, 30, 237, 79, 18 },
      { 130, 203, 13, 135, 220, 21, 158, 222, 17, 179, 222, 13 },
      { 290, 177, 16, 298, 197, 22, 306, 222, 20 },
      { 20, 206, 18 },
      { 307, 172, 16, 298, 196, 25, 292, 223, 20, 289, 248, 16 },
      { 92, 188, 19, 92, 215, 18 },
      { 78, 168, 13, 80, 184, 17 },
      { 313, 142, 13, 310, 161, 15 },
      { 99, 92, 13, 98, 110, 13 },
      { 228, 85, 16, 232, 113, 24, 235, 144, 23, 232, 178, 26 },
      { 110, 276, 19, 108, 308, 25, 108, 332, 15 },
      { 301, 115, 14, 302, 133, 13 },
      { 150, 135, 13, 154, 146, 13, 158, 163, 13 },
      { 61, 200, 13 },
      { 24, 279, 20, 16, 316, 34 },
      { 279, 145, 16, 274, 155, 13 },
      { 19, 71, 13, 20, 84, 13 },
      { 156, 181, 17 },
      { 291, 152, 17 },
      { 26, 167, 13, 30, 177, 16 },
      { 231, 255, 14, 233, 276, 15, 234, 308, 14 },
      { 178, 213, 13, 183, 220, 13 },
      { 253, 246, 13, 251, 259, 16 },
      { 21, 201, 15, 16, 226, 22, 13, 252, 16, 15, 273, 16, 17, 295, 18, 20, 319, 18 },
      { 51, 203, 13, 50, 214, 14 },
      { 107, 221, 16, 107, 235, 14 },
      { 231, 16, 14, 241, 19, 14 },
      { 124, 123, 17, 115, 139, 17, 118, 164, 21, 110, 192, 13, 114, 228, 14, 112, 208, 14, 114, 249, 14, 115, 267, 14 },
      { 294, 164, 13, 298, 178, 13, 297, 203, 13 },
      { 271, 187, 13, 268, 200, 13 },
      { 38, 250, 15, 37, 276, 19 },
      { 313, 12, 18, 313, 45, 24 },
      { 100, 144, 16, 101, 166, 13 },
      { 169, 81, 13, 176, 99, 16, 181, 118, 13 },
      { 85, 177, 13, 83, 198, 15 },
      { 38, 195, 13 },
      { 42, 151, 12, 43, 170, 14 },
      { 307, 143, 13 },
      { 36, 208, 13 },
      { 194, 215, 13 },
      { 78, 223, 14 },
      { 166, 174, 13, 165, 181, 13 },
      { 16, 220, 16 },
      { 107, 272, 16, 119, 278, 14 },
      { 26, 188, 16, 20, 200, 14 },
      { 306, 182, 14, 307, 193, 13 },
      { 31, 193, 13, 37, 209, 13 },
      { 137, 209, 13, 138, 222, 13 },
      { 291, 148, 11, 281, 155, 11 }
	};
	
	public GameView(Context context, SurfaceView surfaceView, double width, double height, int starting_stage, int starting_chances) {
		super(context);
		
		this.stage = starting_stage;	// スタート位置
		this.chances = starting_chances;	// スタート残弾
				
		// The callback goes on the holder of the passed surfaceView, so that surface's create and
		// destroy events start and stop the game thread.
		this.surfaceHolder = surfaceView.getHolder();
		this.surfaceHolder.addCallback(this);
		this.running = true;
		this.gameState = 0;
		// This must exist before initStage and the bitmap loads below, which read its scale
		// factors.
		this.canvas = new ScaledCanvas( this.surfaceHolder, width, height );
		this.targets = new ArrayList();
		this.settings = new SettingsDbHelper( TitleActivity.current );
		this.canTap = true;
		
		// BitmapFactory用
		this.resources = getResources();
		this.bulletHoleFrames = 0;
		// Must be set before initStage decodes the first stage image. RGB_565 drops alpha and uses
		// 2 bytes per pixel.
		this.decodeOptions = new BitmapFactory.Options();
		this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// 面セットアップ
		initStage();
		
		// HUD読込
	    this.hudBitmap = this.loadScaledBitmap( R.drawable.circle, 320, 75 );
	    this.bulletHoleBitmap = this.loadScaledBitmap( R.drawable.bullethole, 40, 40 );
	    
	    // カウントダウン画像読込
	    this.countdownBitmaps = new Bitmap[4];
	    this.countdownBitmaps[0] = this.loadScaledBitmap( R.drawable.cd0, 250, 250 );
	    this.countdownBitmaps[1] = this.loadScaledBitmap( R.drawable.cd1, 250, 250 );
	    this.countdownBitmaps[2] = this.loadScaledBitmap( R.drawable.cd2, 250, 250 );
	    this.countdownBitmaps[3] = this.loadScaledBitmap( R.drawable.cd3, 250, 250 );
	    
	    // 音読込
	    // shot:0, enemy_shot:1, game:2, win1:3
	    this.soundPool = new SoundPool( 15, AudioManager.STREAM_MUSIC, 0 );
	    // Indexes 0..3 follow the list above. SoundPool.load is asynchronous, so a play issued
	    // before loading finishes may be silent.
	    this.soundIds = new int[4];
	    this.soundIds[0] = this.soundPool.load( context, R.raw.shot, 1 );
	    this.soundIds[1] = this.soundPool.load( context, R.raw.enemy_shot, 1 );
	    this.soundIds[2] = this.soundPool.load( context, R.raw.game, 1 );
	    this.soundIds[3] = this.soundPool.load( context, R.raw.win1, 1 );
	    
    }
	
	/**
	 * Decodes a drawable and scales it from a size in base units to device pixels; for example,
	 * width 320 at scaleX 2.25 gives 720 px. Any failure, such as a missing resource, returns
	 * null, and ScaledCanvas.drawImage skips null images.
	 */
	private Bitmap loadScaledBitmap(int resourceId, int width, int height) {
		Bitmap result = null;
		try { // 読込失敗を避けるのでtry~catch
			result = Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.resources, resourceId, this.decodeOptions), (int)(width * this.canvas.scaleX), (int)(height * this.canvas.scaleY), true );
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Resets the per-stage timers and targets for the current stage. It is called from the
	 * constructor and from the left button after a win, when stage has already been incremented.
	 */
	private void initStage() {
		// 58 frames is about 1.9 s at 33 ms; run() traces which image each frame shows.
		this.countdown = 58;
		this.timeRemaining = this.timeLimits[ this.stage ];
		this.flashTimer = 0;
		this.stageState = 0;
		// The first game sound plays after 21 combat frames.
		this.shotCooldown = 20;
		// 面開始の場合、初見フラッシュ
		if( this.stage == 0 || this.stage == 6 || this.stage == 14 || this.stage == 24 || this.stage == 31
		  || this.stage == 38 || this.stage == 47 ) {
			// These are the same stages whose arrival unlocks a picture in onTouchEvent. The title
			// flash lasts 3 s, about 91 frames.
			this.stageState = 2;
			this.flashTimer = 3f;
		}
		// Looks up a drawable by name, such as "st12". A missing name gives 0, the load returns
		// null, and the background is then skipped.
		int stageimg_res = this.getResources().getIdentifier( "st" + this.stage , "drawable", "com.elroria.findtheasanuma" );
		this.stageBitmap = this.loadScaledBitmap( stageimg_res, 320, 430 );
		// Cleared so that the previous stage's targets no longer count.
		this.targets.clear();
		// 面の配列から3つずつ(x, y, 半径)的を得る、最大10個
		for (int i=0; i<10; i++) {
			try {
				// Reading past the end of the row throws, and setting i to 100 ends the loop. A
				// row of 9 values therefore yields three targets and stops at i = 3.
				HitZone spot = new HitZone( this.targetData[this.stage][i*3+0], this.targetData[this.stage][i*3+1], this.targetData[this.stage][i*3+2] );
				this.targets.add( spot );
			} catch (Exception e) {
				i=100;
			}
		}
	}
	
	/**
	 * Clears the loop flag and waits for the game thread to finish its current frame. If the wait
	 * is interrupted, the interrupt status is restored.
	 */
	public void stopGame() {
		this.running = false;
		try{
			this.gameThread.join();
		} catch( InterruptedException e ) {
			Thread.currentThread().interrupt();  
		}
	}
	
	/**
	 * True on clear (4) or quit (3), or when rounds or time are used up. State 2 is set in this
	 * class only when one of those last two holds.
	 */
	public boolean isGameOver() {
		return this.gameState == 4 || this.gameState == 3 || this.chances <= 0 || this.timeRemaining <= 0;
	}
	
	// 与えられたx,yがボタン1~2に含まれているかを調べる
	private static boolean isInButton( int x, int y, int lx, int rx ) {
		// Both buttons share the strip y 382..427 in base units. Left spans x 0..152 and right
		// spans 161..320, so x 153..160 hits neither.
		return (x>=lx&&x<=rx&&y>=382&&y<=427 ? true:false);
	}
	
	/**
	 * Runs on the UI thread, under the same lock as the frame update in run(). It consumes every
	 * event by returning true and ignores all input once chances reaches 0. DOWN and MOVE both
	 * count as taps.
	 */
	@Override
	public synchronized boolean onTouchEvent(MotionEvent event) {
		if (this.chances > 0) {
			// Converts device pixels back to base units; for example, x 450 at scaleX 2.25 gives
			// 200.
			int x = (int)(event.getX() / this.canvas.scaleX);
			int y = (int)(event.getY() / this.canvas.scaleY);
			int action = event.getAction();
			if( !this.canTap ) return true;
			// 基本的にACTION_UP（touchedで認識）より素早く反応する、MOVEにも対応
			if( action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE ) return true;
			// 戦闘まで
			if( this.gameState <= 1 ) {
				// 勝利時フラッシュなら処理
				if( this.stageState == 1 ) {
					// フラッシュ終了していたら
					if( this.flashTimer <= 0f ) {
						// 左ボタン: 次の面を開始
						if( isInButton(x,y,0,152) ) {
							// The hit has already advanced stage, so this loads the next stage,
							// with a title flash if it starts a chapter.
							soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
							initStage();
						// 右ボタン: ゲーム終了
						} else if( isInButton(x,y,161,320) ) {
							// With running cleared and state 3 set, run() finishes its current
							// frame and exits.
							this.running = false;
							soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
							this.gameState = 3;
						}
					}
				// 初回 or カウントダウン or 攻撃後フラッシュ中はタップ無効
				} else if( this.flashTimer > 0f || this.countdown > 0 ) {
					// Taps during a title flash or countdown frames 58..1 are consumed with no
					// effect.
					return true;
				// 戦闘中の処理
				} else {
					// ショットを発射
					this.canTap = false;
					// Firing costs one round whether or not it hits.
					soundPool.play(soundIds[0], 1, 1, 1, 0, 1);
					this.chances--; // 1発減らす
					
					// 的に当たったかを判断
					boolean isHit = false; // 当たったか判断
					// Every target is tested, and any one in range counts as a hit. For example,
					// target (26, 102, 20) and tap (30, 110) give squares 16 and 64, a distance of
					// about 8.9, inside radius 20.
					for( Iterator it = this.targets.iterator(); it.hasNext(); ) {
						HitZone target = (HitZone)it.next();
						// Each squared term is truncated to int before summing. The edge counts as
						// a hit because the test is radius >= distance.
						if( target.radius >= Math.sqrt( (int)Math.pow(target.x-x, 2) + (int)Math.pow(target.y-y, 2) ) ) isHit=true;
					}
					// 当たった場合は各種フラグ立てて終了
					if( isHit ) {
						// 勝ち画像をランダムで切り替えて表示
						int winType = (new Random()).nextInt(3);
						// nextInt(3) gives 0, 1 or 2, and 0 falls to default, so each win picture
						// has an equal chance.
						switch(winType) {
						default:
							this.stageBitmap = this.loadScaledBitmap( R.drawable.win1, 320, 430 );
							break;
						case 1:
							this.stageBitmap = this.loadScaledBitmap( R.drawable.win2, 320, 430 );
							break;
						case 2:
							this.stageBitmap = this.loadScaledBitmap( R.drawable.win3, 320, 430 );
							break;
						}
						soundPool.play(soundIds[3], 1, 1, 1, 0, 1);
						// stageState 1 freezes the clock in run() and hides the HUD. After the 0.5
						// s flash, the two buttons handle taps.
						this.stageState = 1;
						this.flashTimer = 0.5f;
						// For example, 2 rounds become 1 after firing and 3 after the bonus.
						// Firing from 5 gives 4, plus 2 is 6, which is capped to 5.
						this.chances += 2; // 2発回復(最大5発)
						if( this.chances > 5 ) this.chances = 5;
						// 画像アンロック
						this.stage++;
						// The case is the stage just reached; chapter cases match the title-flash
						// stages in initStage. Reaching 53 means stages 0..52 are all cleared.
						switch( this.stage ) {
						case 6:
							TitleActivity.unlockAchievement( 1 );
							settings.unlockPicture( "1" );
							break;
						case 14:
							TitleActivity.unlockAchievement( 2 );
							settings.unlockPicture( "2" );
							break;
						case 24:
							TitleActivity.unlockAchievement( 3 );
							settings.unlockPicture( "3" );
							break;
						case 31:
							TitleActivity.unlockAchievement( 4 );
							settings.unlockPicture( "4" );
							break;
						case 38:
							TitleActivity.unlockAchievement( 5 );
							settings.unlockPicture( "5" );
							break;
						case 47:
							TitleActivity.unlockAchievement( 6 );
							settings.unlockPicture( "6" );
							break;
						case 53:
							TitleActivity.unlockAchievement( 7 );
							TitleActivity.unlockAchievement( 8 );
							break;
						}
						// ゲームクリアの場合
						if( this.stage > 52 ) {
							// run() sees the clear state on its next update and stops.
							this.gameState = 4;
						}
					} else {
						// ゲームオーバーのフラグを立てる
						if( this.chances <= 0 ) {
							// Only a miss that empties the rounds ends the game; earlier misses
							// leave play running.
							soundPool.play(soundIds[1], 1, 1, 1, 0, 1);
							this.gameState = 2;
						}
					}
				}
			}
		}
		return true;
	}
	
	/**
	 * The game loop, on the thread created in surfaceCreated. Under the view's lock it updates
	 * state and draws one frame. It sleeps outside the lock so that touches can get in. The frame
	 * target is 33 ms, and every 0.033 timer step assumes that rate.
	 */
	@Override
	public void run() {
	  while (this.running) {
		  // ループ時間計測
		  long start = System.currentTimeMillis();
		  synchronized (this) {

		  // States above 1 end the session: 3 and 4 stop at once, while 2 first plays the
		  // bullet-hole animation. The iteration that clears running still draws its frame.
		  if( this.gameState > 1 ) {
			  switch( this.gameState ) {
			// ゲームオーバー
			case 2:
				this.bulletHoleFrames++;
				// Stops once the count passes 30, after about 1 s. Holes appear at counts 1, 6,
				// 11, 16, 21, 26 and 31, so seven are on screen in the last frame.
				if( this.bulletHoleFrames > 30 ) this.running = false;
				break;
			case 3:
				this.running = false;
				break;
			case 4:	// game clear
				this.running = false;
				break;
			}
		  } else {
			  // フラッシュが終わるまで何もしない
			  if( this.flashTimer > 0f ) {
				  // The 3 s title flash takes about 91 frames, and the 0.5 s win flash about 16.
				  this.flashTimer -= 0.033;	// 0.033
				  // When the title flash ends, stageState drops to 0 so the countdown runs next.
				  // After a win flash, stageState stays 1, which keeps the clock frozen.
				  if( this.flashTimer <= 0f ) {
					  // 初回フラッシュの場合カウントダウンへ移行
					  if( this.stageState == 2 ) this.stageState = 0;
				  }
			  // カウントダウン終わるまで何もしない
			  } else if( this.countdown < 0 ) {
				  // カウントダウン終わったが、終わったあとでも勝利時画面フラッシュ中の場合は何もしない
				  if( this.stageState <= 0 ) {
					  // 効果音を鳴らすまでのクールダウン
					  if( this.shotCooldown <= 0 ) {
						  // Plays once the cooldown reaches 0 and resets it to 35, so after the
						  // first play it repeats every 36 frames.
						  soundPool.play(soundIds[2], 1, 1, 1, 0, 1);
						  this.shotCooldown = 35;
					  } else {
						  this.shotCooldown--;
					  }
					  // 何もしていなければ時間経過
					  this.timeRemaining -= 0.033;
					  // A 5 s limit lasts about 152 frames. Clamping to 0 keeps the time bar width
					  // from going negative.
					  if( this.timeRemaining <= 0 ) {
						  this.timeRemaining = 0;
						  soundPool.play(soundIds[1], 1, 1, 1, 0, 1);
						  this.gameState = 2;
					  }
				  }
			  } else {
				  // Counts down to 0 and then to -1, which moves the next frame into the combat
				  // branch.
				  this.countdown--;
			  }
		  }

		  // 描画
		  this.canvas.beginDraw();
		  this.canvas.setPaintColor( Color.BLACK );
		  this.canvas.fillRect( 0, 0, 320, 430 );
		  
		  // An ArrayIndexOutOfBoundsException abandons the rest of this frame's drawing, but
		  // endDraw still posts what was drawn.
		  try {	// うまく表示できなかった場合は無視
			  // 初回は面名称
			  if( this.stageState == 2 ) {
				  this.canvas.setFontSize( 30 );
				  this.canvas.setPaintColor( Color.WHITE );
				  switch( this.stage ) {
				  case 0: this.canvas.drawText( "ドラム戦役", 80, 160 ); break;
				  case 6: this.canvas.drawText( "訓練施設", 105, 160 ); break;
				  case 14: this.canvas.drawText( "パンデモニウム", 60, 160 ); break;
				  case 24: this.canvas.drawText( "廃屋戦", 115, 160 ); break;
				  case 31: this.canvas.drawText( "検問所", 115, 160 ); break;
				  case 38: this.canvas.drawText( "古えの森", 105, 160 ); break;
				  case 47: this.canvas.drawText( "失われた聖域", 70, 160 ); break;
				  }
				  // 白フラッシュ
				  int flashrate = 255-(int)(this.flashTimer*85);	// 0.5≒42 1.0≒85 最大3.0≒255
				  // The overlay is black, since setAlpha sets ARGB(a, 0, 0, 0). Its alpha is 255 -
				  // flashTimer*85: 0 at 3.0 s left, 128 at 1.5 and 255 at 0. The stage name
				  // therefore fades to black over the flash.
				  this.canvas.setAlpha( flashrate );
				  // The overlay covers the full 480-high base screen.
				  this.canvas.fillRect( 0, 0, 320, 480 );
			  } else {
				  this.canvas.setFontSize( 30 );
				  // カウントダウン
				  if( this.countdown > 0 ) {
					  // The HUD sits at y 355 and is 75 units tall, reaching the bottom of the 430
					  // play area.
					  this.canvas.drawImage( this.hudBitmap, 0, 355 );
					  this.canvas.setPaintColor( Color.BLACK );
					  this.canvas.drawText( String.format("%1$1d",this.chances), 65, 402 );
					  // The image index is countdown/20 + 1: frames 58..40 show index 3, 39..20
					  // index 2 and 19..1 index 1. Each image zooms with k = 10 - countdown%20.
					  // Countdown 50 gives k 0, the 250 box at (35, 90). Countdown 41 gives k 9, a
					  // 25-wide box at (161, 216). Countdown 58 gives k -8, a 450-wide box from
					  // (-77, -22).
					  this.canvas.drawImageScaled( this.countdownBitmaps[this.countdown/20+1], 35+(10-this.countdown%20)*14, 90+(10-this.countdown%20)*14, 250-(10-this.countdown%20)*25, 250-(10-this.countdown%20)*25 );
				  } else {
					  // 面画面
					  this.canvas.drawImage( this.stageBitmap, 0, 0 );
					  // 勝利以外
					  if( this.stageState != 1 ) {
						  // 時間
						  this.canvas.drawImage( this.hudBitmap, 0, 355 );
						  this.canvas.setPaintColor( Color.BLACK );
						  this.canvas.drawText( String.format("%1$1d",this.chances), 65, 402 );
						  this.canvas.setPaintColor( Color.GREEN );
						  // The time bar is up to 151 base units wide and shrinks with the
						  // remaining fraction; for example, 2.5 s of 5 gives 75.
						  this.canvas.fillRect( 130, 395, (int)(this.timeRemaining/this.timeLimits[this.stage]*151), 15 );
					  }
					  this.canvas.setPaintColor( Color.RED );
					  // bulletHoleFrames is above 0 only after game over, so holes show only then.
					  if( this.bulletHoleFrames > 0 ) {
						  this.canvas.drawImage( this.bulletHoleBitmap, 150, 160 );
						  if( this.bulletHoleFrames > 5 ) {
							  this.canvas.drawImage( this.bulletHoleBitmap, 30, 80 );
							  if( this.bulletHoleFrames > 10 ) {
								  this.canvas.drawImage( this.bulletHoleBitmap, 90, 100 );
								  if( this.bulletHoleFrames > 15 ) {
									  this.canvas.drawImage( this.bulletHoleBitmap, 200, 200 );
									  if( this.bulletHoleFrames > 20 ) {
										  this.canvas.drawImage( this.bulletHoleBitmap, 250, 210 );
										  if( this.bulletHoleFrames > 25 ) {
											  this.canvas.drawImage( this.bulletHoleBitmap, 300, 300 );
											  if( this.bulletHoleFrames > 30 ) {
												  this.canvas.drawImage( this.bulletHoleBitmap, 200, 30 );
												  if( this.bulletHoleFrames > 35 ) {
													  this.canvas.drawImage( this.bulletHoleBitmap, 30, 210 );
												  }
											  }
										  }
									  }
								  }
							  }
						  }
					  }
				  }
			  }
		  } catch (ArrayIndexOutOfBoundsException e) {
	        }
		  // Posts the frame and unlocks the surface locked by beginDraw on every iteration.
		  this.canvas.endDraw();
		  }
		  // ループ時間計測、待ち時間を軽減
		  long elapsed = System.currentTimeMillis() - start;
		  // Sleeps for the rest of a 33 ms frame. A frame that took 40 ms sleeps 0, and the loop
		  // then runs slower than the timers assume.
		  long sleepTime = 33 - elapsed;
		  if ( sleepTime <= 0 ) sleepTime = 0;
		  try{
			  Thread.sleep( sleepTime );
		  } catch (InterruptedException e) {}
	  }
	}
	
	// サーフェイスの処理
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	  // Starts the game loop once the surface exists to draw on.
	  this.gameThread = new Thread(this);
	  this.gameThread.start();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	  // Blocks until the loop ends, so no frame is drawn onto a destroyed surface.
	  this.stopGame();
	}
}
