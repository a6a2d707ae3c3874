/*
 * Draws the picture book screen: the book background, plus each of six pictures whose rankMap
 * entry equals "1", placed in a two-column, three-row grid. Sizes and positions are given in a
 * 320-wide base layout and scaled by the activity's factors.
 */
package com.elroria.findtheasanuma;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

final class PictureBookView extends View {
	
	final MyRankActivity activity;
	/**
	 * Copied from the activity once, at construction, so later changes to the activity's fields
	 * are not seen here.
	 */
	public double deviceWidth, deviceHeight, scaleX, scaleY;
	
	public PictureBookView(MyRankActivity activity, Context context) {
		super(context);
		this.activity = activity;
		this.deviceWidth = this.activity.screenWidth;
		this.deviceHeight = this.activity.screenHeight;
		this.scaleX = this.activity.scaleX;
		this.scaleY = this.activity.scaleY;
	}
	
	/**
	 * Converts base units to device pixels, truncated; for example, 102 at scale 1.5 gives 153.
	 */
	private int scaleWidth(int x) {
		return (int)( x * this.scaleX );
	}
	private int scaleHeight(int y) {
		return (int)( y * this.scaleY );
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		// 本
		canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.picture_book ),scaleWidth(320),scaleHeight(430),true ), 0, 0, paint);
		
		// "1" is the value SettingsDbHelper.unlockPicture writes for pic1..pic6. Slots are 102
		// square, at x 40 or 180 and y 61, 169/170 or 277.
		if( ((String)activity.rankMap.get("pic1")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic1 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(40), scaleHeight(61), paint );
		}
		if( ((String)activity.rankMap.get("pic2")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic2 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(180), scaleHeight(61), paint );
		}
		if( ((String)activity.rankMap.get("pic3")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic3 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(40), scaleHeight(170), paint );
		}
		if( ((String)activity.rankMap.get("pic4")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic4 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(180), scaleHeight(169), paint );
		}
		if( ((String)activity.rankMap.get("pic5")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic5 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(40), scaleHeight(277), paint );
		}
		if( ((String)activity.rankMap.get("pic6")).equals("1")) {
			canvas.drawBitmap( Bitmap.createScaledBitmap( BitmapFactory.decodeResource( this.getResources(), R.drawable.pic6 ),scaleWidth(102),scaleHeight(102),true ), scaleWidth(180), scaleHeight(277), paint );
		}
		
	}	
}
