package com.garbevan.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.garbevan.devel.LogFilter;
import com.garbevan.devel.PNLog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtil {

	/**
	 * Downloads and decodes the image at uri on the calling thread.
	 * @return the bitmap, or null when the download or decoding fails
	 */
	public static Bitmap getBitmapFromURL(Uri uri) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
			InputStream is = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			PNLog.e(LogFilter.UI, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * @return the decoded image file, or null when it cannot be decoded
	 */
	public Bitmap CreateBitmapFromFile(File file) {
		return BitmapFactory.decodeFile(file.getPath());
	}
}
