/*
 * Builds the splash dialog, starts a background thread that loads the image, and on each show()
 * either lays the image out and displays it or retries. SplashImageLoadTask writes mImage or
 * mLoadFailed and show() reads them; while neither is set, show() keeps a ProgressDialog up and
 * reposts SplashShowTask every 200 ms, which calls show() again. Once the image exists, show()
 * closes the progress dialog, wires the image and close-button click listeners, sizes the image
 * button to fit the display and notifies mListener. mListener defaults to a SplashListenerAdapter
 * whose callbacks do nothing.
 */
package com.garbevan.ui.parts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.garbevan.R;
import com.garbevan.Splash;
import com.garbevan.api.manager.SplashManagerListener;
import com.garbevan.api.util.AndroidTerminalUtil;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

/**
 * Dialog that shows a splash image loaded on a background thread. Until the image arrives, show()
 * displays a progress dialog and keeps retrying; a failed load closes it.
 */
public class SplashDialog extends Dialog {

	private static final int PADDING_DISSMISSBUTTON_SIZE = 25;
	private static final int PADDING_BACKIMAGE_SIZE = 10;
	/**
	 * The bitmap's pixel size is doubled before it is compared with the display in
	 * calculateImageButtonLayout.
	 */
	private static final int IMAGE_MAX_MAGNIFICATION = 2;

	/**
	 * volatile because the load thread writes it and the UI thread reads it in show().
	 */
	volatile Bitmap mImage;
	/**
	 * Set by the load task when no image came, so show() stops polling.
	 */
	volatile boolean mLoadFailed;
	private Runnable mShowRunnable;
	private ProgressDialog mDialog;
	Splash mSplash;
	private ImageButton mImageButton;
	private ImageButton mDissmissButton;
	private FrameLayout mBaseFrameLayout;
	/**
	 * Default listener with empty callbacks; the constructor replaces it when a non-null listener
	 * is passed.
	 */
	SplashManagerListener mListener = new SplashListenerAdapter(this);

	public SplashDialog(Context context, Splash splash,
			SplashManagerListener listener) {
		super(context, R.style.Theme_SplashAlertDialog);
		PNLog.d(LogFilter.SPLASH, "Start. " + System.currentTimeMillis());

		setContentView(R.layout.pn_alert_splash);
		if (listener != null) {
			mListener = listener;
		}

		mImageButton = (ImageButton) findViewById(R.id.splash_imageButton);
		mDissmissButton = (ImageButton) findViewById(R.id.splash_dissmissButton);
		mBaseFrameLayout = (FrameLayout) findViewById(R.id.splash_baseFrameLayout);
		mSplash = splash;
		// One task is reused for every retry post, and each run calls show() again on this same
		// dialog.
		mShowRunnable = new SplashShowTask(this);

		// Shown only while the image is still loading; show() dismisses it on success or failure.
		mDialog = new ProgressDialog(context);
		mDialog.setTitle("");
		mDialog.setMessage("Loading. Please wait...");
		mDialog.setIndeterminate(true);

		// Loading runs off the calling thread. mImage stays null until the task finishes, and
		// show() polls for it until it comes or the load fails.
		Thread t = new Thread(new SplashImageLoadTask(this));
		t.start();

		PNLog.d(LogFilter.SPLASH, "End");
	}

	@Override
	public void show() {

		// Layout depends on the bitmap's size, so it can only be done once the load thread has
		// delivered mImage.
		if (mImage != null) {

			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

			PNLog.d(LogFilter.SPLASH, "Start. " + System.currentTimeMillis());

			setImageButton(mImage);
			setDissmissButton();
			FrameLayout.LayoutParams layout = calculateImageButtonLayout(mImage);
			mImageButton.setLayoutParams(layout);

			setFrameLayoutPadding();
			setImageButtonPadding();

			// The listener is told before super.show() makes the dialog visible.
			mListener.onShowDialog();

			super.show();
		} else if (mLoadFailed) {

			// The image could not be loaded: the loading dialog closes and no splash appears.
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}

		} else {

			// The image is still loading: show a progress dialog and retry shortly
			if (!mDialog.isShowing()) {
				mDialog.show();
			}
			// new Handler() binds to the calling thread's looper, so show() must run on a looper
			// thread, normally the UI thread, and the retries run there too.
			Handler handler = new Handler();
			// Each pass without an image posts one more retry; polling ends only when mImage or
			// mLoadFailed is set.
			handler.postDelayed(mShowRunnable, 200);
		}

	}

	/**
	 * Fits the doubled bitmap inside the display while keeping its aspect ratio, with 70
	 * subtracted from each side of both, and writes the size into the image button's current
	 * layout params.
	 */
	private FrameLayout.LayoutParams calculateImageButtonLayout(Bitmap image) {
		FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) mImageButton
				.getLayoutParams();

		// Example: a 300x400 image on a 720x1280 display gives a bitmap of 530x730 against a
		// display of 650x1210, so the first branch keeps 530x730.
		int bitmapWidth = image.getWidth() * IMAGE_MAX_MAGNIFICATION - 70;
		int bitmapHeight = image.getHeight() * IMAGE_MAX_MAGNIFICATION - 70;
		int metricsWidth = AndroidTerminalUtil.getDisplayWidth() - 70;
		int metricsHeight = AndroidTerminalUtil.getDisplayHeight() - 70;
		int imageHeight = 0;
		int imageWidth = 0;

		PNLog.d(LogFilter.SPLASH, "Size(w:h) Bitmap " + bitmapWidth + ":"
				+ bitmapHeight + " Display " + metricsWidth + ":"
				+ metricsHeight);

		if (bitmapWidth < metricsWidth && bitmapHeight < metricsHeight) {
			PNLog.d(LogFilter.SPLASH, "Display both size is larger than.");
			imageHeight = bitmapHeight;
			imageWidth = bitmapWidth;

		} else if (metricsWidth < bitmapWidth && metricsHeight < bitmapHeight) {
			// Both sides are too large, so scaling uses the smaller ratio. A 500x800 image on
			// 720x1280 gives 930x1530 against 650x1210; mag_w 0.699 is below mag_h 0.791, so the
			// size becomes 650x1069.
			float mag_w = (float) metricsWidth / (float) bitmapWidth;
			float mag_h = (float) metricsHeight / (float) bitmapHeight;
			PNLog.d(LogFilter.SPLASH, "Bitmap both size is larger than.  mag(w:h) " + mag_w + ":" + mag_h);
			if (mag_w < mag_h) {
				imageHeight = (int) (bitmapHeight * mag_w);
				imageWidth = metricsWidth;
			} else {
				imageHeight = metricsHeight;
				imageWidth = (int) (bitmapWidth * mag_h);
			}

		} else if (metricsWidth < bitmapWidth) {
			PNLog.d(LogFilter.SPLASH, "Bitmap width is larger than.");
			// Only the width is too large, so the height is scaled by the width ratio.
			float mag = (float) metricsWidth / (float) bitmapWidth;
			imageHeight = (int) (bitmapHeight * mag);
			imageWidth = metricsWidth;

		} else if (metricsHeight < bitmapHeight) {
			PNLog.d(LogFilter.SPLASH, "Bitmap height is larger than.");
			// Only the height is too large, so the width is scaled by the height ratio.
			float mag = (float) metricsHeight / (float) bitmapHeight;
			imageWidth = (int) (bitmapWidth * mag);
			imageHeight = metricsHeight;

		} else {
			// ignore
			imageHeight = 0;
			imageWidth = 0;
		}

		// This changes the button's current params object; show() passes it back through
		// setLayoutParams so the new size takes effect.
		layout.height = imageHeight;
		layout.width = imageWidth;
		PNLog.d(LogFilter.SPLASH, "Layout(w:h) " + layout.width + ":" + layout.height);

		return layout;
	}

	private void setDissmissButton() {
		// The dialog passes itself as both arguments, so a click dismisses this dialog and then
		// calls this dialog's mListener.
		mDissmissButton.setOnClickListener(new SplashDismissClickListener(this,
				this));
	}

	private void setFrameLayoutPadding() {
		// setPadding takes raw pixels, so this padding is not scaled by screen density.
		mBaseFrameLayout.setPadding(PADDING_DISSMISSBUTTON_SIZE,
				PADDING_DISSMISSBUTTON_SIZE, PADDING_DISSMISSBUTTON_SIZE,
				PADDING_DISSMISSBUTTON_SIZE);
	}

	private void setImageButton(Bitmap image) {
		mImageButton.setImageBitmap(image);
		mImageButton.setOnClickListener(new SplashImageClickListener(this));
	}

	private void setImageButtonPadding() {
		mImageButton.setPadding(PADDING_BACKIMAGE_SIZE, PADDING_BACKIMAGE_SIZE,
				PADDING_BACKIMAGE_SIZE, PADDING_BACKIMAGE_SIZE);
	}

}
