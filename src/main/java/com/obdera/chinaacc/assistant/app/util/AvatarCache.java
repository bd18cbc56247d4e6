/*
 * Singleton helper that stores bitmaps as JPEG files in the app's cache directory and decodes
 * image files or content URIs into bitmaps. Save, get and remove all go through getCacheFile, so a
 * given name always maps to the same file. decodeBitmap shrinks by a power-of-two sample size
 * chosen from a target set beforehand with setTargetSize. That target lives in the shared
 * instance, so it applies to every later caller until it is changed.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像与待上传图片的本地缓存，按名称存放在应用缓存目录
 */
public class AvatarCache {

	private static AvatarCache instance;
	private int targetWidth = 0;
	private int targetHeight = 0;

	public static synchronized AvatarCache getInstance() {
		if (instance == null) {
			instance = new AvatarCache();
		}
		return instance;
	}

	public File getCacheFile(String name, Context context) {
		// The name is reduced to the absolute value of its hashCode, so the file name carries no
		// characters from the name itself.
		return new File(context.getCacheDir(), "avatar_" + Math.abs(name.hashCode()) + ".jpg");
	}

	public void saveBitmap(String name, Bitmap bitmap, Context context) {
		try {
			FileOutputStream out = new FileOutputStream(getCacheFile(name, context));
			// Quality is 90. Errors opening or writing the file are printed and swallowed, and the
			// caller gets no signal.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Bitmap getBitmap(String name, Context context) {
		File f = getCacheFile(name, context);
		return f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
	}

	public void remove(String name, Context context) {
		getCacheFile(name, context).delete();
	}

	/** 之后 decodeBitmap 缩放到的大小，0 为不缩放 */
	public void setTargetSize(int width, int height) {
		targetWidth = width;
		targetHeight = height;
	}

	public Bitmap decodeBitmap(String path) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// The first pass reads only the image's width and height without allocating pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int sample = 1;
		// Doubles the sample while half the scaled size still reaches the target in either
		// dimension. For 1600x1200 with a 400x300 target: 800 is at least 400, giving 2; 400 is at
		// least 400, giving 4; then 200 and 150 stop the loop, so 4 is used. A target of 0 in
		// either dimension skips the loop.
		while (targetWidth > 0 && targetHeight > 0
				&& (o.outWidth / (sample * 2) >= targetWidth || o.outHeight / (sample * 2) >= targetHeight)) {
			sample *= 2;
		}
		// New options are needed so the second pass decodes pixels instead of bounds only.
		o = new BitmapFactory.Options();
		o.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, o);
	}

	public Bitmap loadBitmap(String path) throws FileNotFoundException {
		if (!new File(path).exists()) {
			throw new FileNotFoundException(path);
		}
		return decodeBitmap(path);
	}

	public Bitmap loadBitmap(Uri uri, Context context) throws FileNotFoundException {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;
		// This path ignores the target size and decodes at full resolution. openInputStream throws
		// FileNotFoundException when the URI cannot be opened.
		return BitmapFactory.decodeStream(context.getContentResolver().openInputStream(uri), null, o);
	}

	/** 压缩为 JPEG 后的图片 */
	public Bitmap compress(Bitmap bitmap) throws FileNotFoundException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// Round-trips through JPEG at quality 80 in memory, so the returned bitmap carries the
		// compression loss. A null decode is reported as FileNotFoundException.
		Bitmap b = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
		if (b == null) {
			throw new FileNotFoundException("compress failed");
		}
		return b;
	}
}
