/*
 * Immutable holder for one notification's icon, title, label, message text, click listener and
 * format arguments, along with a reference to a NotificationManager.
 */
package com.garbevan.api.manager;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.garbevan.api.util.StringUtil;

final class NotificationMessage {
	final Drawable icon;
	final String title;
	final String message;
	final String extLabel;
	final View.OnClickListener clickListener;
	final Object[] args;
	final NotificationManager notificationManager;

	NotificationMessage(NotificationManager notificationManager, Drawable icon, String title, String extLabel, String message, View.OnClickListener clickListener, Object... objects) {
		this.notificationManager = notificationManager;
		this.icon = icon;
		this.title = title;
		this.message = message;
		this.extLabel = extLabel;
		this.clickListener = clickListener;
		this.args = objects;
	}

	@Override
	public final String toString() {
		// An empty string results when the title, label, message or argument array is null, and
		// the icon and click listener never appear. A varargs call with no extra arguments gives
		// an empty array, not null.
		if (this.args == null || this.message == null || this.extLabel == null || this.title == null) return "";
		return String.format("Message(title=%s, extLabel=%s, message=%s, args=[%s])",
				this.title, this.extLabel, this.message, StringUtil.join(this.args));

	}
}
