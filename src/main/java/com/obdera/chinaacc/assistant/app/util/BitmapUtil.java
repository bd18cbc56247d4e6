/*
 * Makes a rounded-corner copy. It draws the source through a clamped bitmap shader into a new
 * ARGB_8888 bitmap of the same size and fills only a rounded rectangle, so the pixels outside the
 * corners stay transparent.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

/**
 * 图片处理
 */
public class BitmapUtil {

	/** 圆角为 radius 像素的副本 */
	public static Bitmap roundCorners(Context context, Bitmap source, int radius) {
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(out).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
		return out;
	}
}
