/*
 * Queues in-app notification messages and shows them one at a time in a panel that slides down,
 * stays, then slides back up. The show overloads resolve resources, add a NotificationMessage to
 * the queue and, once a panel exists, post a NotificationFlushTask to it after 100 ms. flush()
 * shows only the head message, and only while started, set up and not animating. setup() must run
 * before anything is displayed; messages queued earlier wait until start() flushes.
 */
package com.garbevan.api.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbevan.GarbevanController;
import com.garbevan.R;
import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.util.LinkedList;

public class NotificationManager {

	public View mNotificationView;
	public View mNotificationPanel;
	private boolean mStarted;
	
	private boolean isAnimationRunning;
	/**
	 * Shared by every instance and measured once from pn_icon; -1 means not yet measured.
	 */
	private static int mIconWidth  = -1;
	private static int mIconHeight = -1;
	private static final double ICON_SIZE = 0.6;

	/**
	 * Holds NotificationMessage objects first in, first out: show() adds at the tail and flush()
	 * polls the head.
	 */
	private LinkedList queue = new LinkedList();

	static private Bitmap resize(Bitmap bitmap) {
		if (mIconWidth == -1 || mIconHeight == -1) {
			Resources rsrc = GarbevanController.getInstance().getConfig()
					.getGameContext().getResources();
			Bitmap originalIcon = BitmapFactory.decodeResource(rsrc,
					com.garbevan.R.drawable.pn_icon);
			// the icon is treated as square: its width is used for both sides
			mIconWidth  = originalIcon.getWidth();
			mIconHeight = mIconWidth;
		}

		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();

		// Example: a 100 px wide pn_icon gives 60x60; a 120x80 bitmap then scales by 0.5 and 0.75,
		// so every icon ends up square whatever its aspect ratio.
		int newWidth  = (int) ((float) mIconWidth  * ICON_SIZE);
		int newHeight = (int) ((float) mIconHeight * ICON_SIZE);

		float scaleWidth  = ((float) newWidth)  / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	synchronized final void setAnimationRunning(boolean isRunning) {
		isAnimationRunning = isRunning;
	}

	public NotificationManager() {}

	AnimationSet createAnimation() {
		AnimationSet set  = new AnimationSet(false);
		// The slide-in starts one panel height above its place and takes 500 ms; the slide-out
		// waits 3000 ms and then moves back up over 500 ms, so one message takes 3.5 s.
		TranslateAnimation in = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		in.setDuration(500);

		TranslateAnimation out = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		out.setDuration(500);
		out.setStartOffset(3000);

		set.addAnimation(in);
		set.addAnimation(out);
		set.setAnimationListener(new PanelAnimationListener(this));
		return set;
	}

	/**
	 * Queued messages are kept, but nothing shows again until setup() supplies new views.
	 */
	public void finish() {
		mNotificationView = null;
		mNotificationPanel = null;
		stop();
	}

	/**
	 * Any early return here leaves the message in the queue for a later flush.
	 */
	synchronized void flush() {
		if (!mStarted) return;
		if (queue.isEmpty() || mNotificationView == null) return;
		if(isAnimationRunning) return;

		// The message is polled before the view lookups, so if a view is missing it is dropped,
		// not retried.
		NotificationMessage msg = (NotificationMessage) queue.poll();
		// The message text is a format string filled from args.
		PNLog.i(LogFilter.NOTIFICATION, msg.message == null ? "" : String.format(msg.message, msg.args));

		TextView title = (TextView) mNotificationView.findViewById(R.id.TextView01);
		if (title == null) return;
		TextView message = (TextView) mNotificationView.findViewById(R.id.TextView02);
		if (message == null) return;
		TextView extLabel = (TextView) mNotificationView.findViewById(R.id.TextView03);
		if (extLabel == null) return;
		ImageView icon = (ImageView) mNotificationView.findViewById(R.id.ImageView02);
		if (icon == null) return;

		mNotificationView.bringToFront();
		title.setText(msg.title);
		extLabel.setText(msg.extLabel);
		message.setText(msg.message == null ? "" : String.format(msg.message, msg.args));

		// The icon must be a BitmapDrawable, or this cast throws.
		if (msg.icon != null) {
			icon.setImageBitmap(resize(((BitmapDrawable) msg.icon).getBitmap()));
		} else {
			icon.setImageBitmap(null);
		}

		// The listener is cleared when absent, so an earlier message's click handler does not
		// carry over.
		if (msg.clickListener != null) {
			mNotificationPanel.setOnClickListener(msg.clickListener);
		} else {
			mNotificationPanel.setOnClickListener(null);
		}

		mNotificationPanel.setVisibility(View.VISIBLE);
		mNotificationPanel.startAnimation(createAnimation());
	}

	public void setup(Context context, ViewGroup rootView) {
		// With a root given, inflate attaches the layout and returns rootView itself, so the
		// lookups below search the whole root.
		mNotificationView = View.inflate(context, R.layout.pn_notification, rootView);
		mNotificationView.setDrawingCacheEnabled(true);
		mNotificationPanel = mNotificationView.findViewById(R.id.FrameLayout02);
		mNotificationPanel.setVisibility(View.INVISIBLE);
		setAnimationRunning(false);
		start();
	}

	public void show(Resources resources, int icon, int title, int message, Object... args) {
		// The second string goes to the extLabel slot of the four-argument show, and the message
		// stays null.
		show(resources.getDrawable(icon),
				resources.getString(title),
				resources.getString(message), null, args);
	}

	public void show(
			Resources resources,
			int icon,  String title, String extLabel,
			View.OnClickListener clickListener, Object... args) {
		show(resources.getDrawable(icon), title, extLabel, clickListener, args);
	}

	public void show(Resources resources, Drawable icon, int title, int message, Object... args) {
		show(icon, resources.getString(title),
				resources.getString(message), null, args);
	}

	public void show(Drawable icon, String title,
			String extLabel,
			View.OnClickListener clickListener,
			Object... args) {
		show(icon, title, null, extLabel, clickListener, args);
	}

	public void show(
			Drawable icon,
			String title, String message, String extLabel,
			View.OnClickListener clickListener, 
			Object... args
	) {
		// The message is always queued; without a panel no flush is posted, and it waits for
		// start().
		queue.add(new NotificationMessage(this, icon, title, message, extLabel, clickListener, args));
		if (mNotificationPanel != null) {
			mNotificationPanel.postDelayed(new NotificationFlushTask(this), 100);
		}
	}
	
	public void start() {
		mStarted = true;
		// This shows at most one queued message; the rest rely on later posted flush tasks.
		flush();
	}

	public void stop() {
		mStarted = false;
	}

}
