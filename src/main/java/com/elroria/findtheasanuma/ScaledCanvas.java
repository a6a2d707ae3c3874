/*
 * Wraps a SurfaceHolder so callers can draw in a 320 by 480 base space, with each coordinate and
 * size multiplied by the device-to-base scale. Callers bracket each frame with beginDraw and
 * endDraw. The single Paint keeps its color and size between calls, so setPaintColor or setAlpha
 * must come before the shape or text it should affect.
 */
package com.elroria.findtheasanuma;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public final class ScaledCanvas {

	public SurfaceHolder surfaceHolder;
	private Paint paint;
	private Canvas canvas;
	public double scaleX, scaleY;
	private final double originalWidth = 320, originalHeight = 480;
	public String text;
	public int textAlign;
	
	public ScaledCanvas(SurfaceHolder surfaceHolder, double width, double height) {
		this.surfaceHolder = surfaceHolder;
		this.paint = new Paint();
		this.paint.setAntiAlias(true); // アンチエイリアス（斜線などの線をなめらかに）
		this.text = "";
		this.textAlign = 0;
		// For example, a 720 by 1080 surface gives scales of 2.25 and 2.25, so fillRect(130, 395,
		// 151, 15) covers pixels 292..632 by 888..922.
		this.scaleX = width / this.originalWidth;
		this.scaleY = height / this.originalHeight;
	}
	
	// 描画処理開始～
	public void beginDraw() {
		this.canvas = this.surfaceHolder.lockCanvas();
	}
	
	// パレット設定
	public void setPaintColor(int color) {
		this.paint.setColor(color);
	}
	
	// 四角
	public void fillRect(int x, int y, int w, int h) {
		// lockCanvas returns null when the surface is not ready; every draw call then does
		// nothing, and the frame is dropped.
		if( this.canvas == null ) return;
		this.paint.setStyle(Paint.Style.FILL);
		this.canvas.drawRect(new Rect( (int)(x * this.scaleX), (int)(y * this.scaleY), (int)((x+w) * this.scaleX), (int)((y+h) * this.scaleY)), this.paint);
	}
	
	// 画像
	public void drawImage(Bitmap image, int x, int y) {
		if( this.canvas == null || image == null ) return;
		this.canvas.drawBitmap( image, (int)(x*this.scaleX), (int)(y*this.scaleY), null );
	}
	
	// 画像（転換）
	public void drawImageScaled(Bitmap image, int x, int y, int w, int h) {
		if( this.canvas == null || image == null ) return;
		// The source is the top-left 250 by 250 base box, matching the countdown bitmaps that
		// GameView loads at that size.
		this.canvas.drawBitmap( image, new Rect((int)(0*this.scaleX),(int)(0*this.scaleY),(int)(250*this.scaleX),(int)(250*this.scaleY)) , new Rect((int)(x*this.scaleX),(int)(y*this.scaleY),(int)((x+w)*this.scaleX),(int)((y+h)*this.scaleY)), null );
	}
	
	// 文字
	public void drawText(String string, int x, int y) {
		if( this.canvas == null ) return;
		this.canvas.drawText( string, (int)(x*this.scaleX), (int)(y*this.scaleY), this.paint );
	}
	
	// 描画処理終了～
	public void endDraw() {
		if( this.canvas == null ) return;
		this.surfaceHolder.unlockCanvasAndPost( this.canvas );
	}
	
	// アルファ
	public void setAlpha(int a) {
		// Replaces the paint color with black at alpha a, in the range 0..255.
		this.paint.setARGB(a, 0, 0, 0);
	}

	// フォントサイズ
	public void setFontSize( int size ) {
		// Text size scales with width only.
		size = (int)(size*this.scaleX);
		this.paint.setTextSize( size );
	}
}
