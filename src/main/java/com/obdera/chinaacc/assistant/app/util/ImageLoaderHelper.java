/*
 * Singleton that shows a local image in an ImageView through Universal Image Loader, with memory
 * caching on. The thumbnail is used only when its path is given and the file exists; otherwise the
 * local path is used.
 */
package com.obdera.chinaacc.assistant.app.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

/**
 * 显示手机上的图片：有缩略图时显示缩略图，否则显示原图
 */
public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory().build();

	public static synchronized ImageLoaderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public void displayImage(ImageView view, String thumbnailPath, String localPath) {
		String path = thumbnailPath != null && new File(thumbnailPath).exists() ? thumbnailPath : localPath;
		ImageLoader.getInstance().displayImage(path == null ? null : "file://" + path, view, options);
	}
}
