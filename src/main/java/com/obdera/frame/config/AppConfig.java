/*
 * Lazily created singleton around one Properties object, loaded from an assets file read as UTF-8.
 * A failed init is only logged and leaves earlier keys in place. Calling init again adds or
 * overwrites keys in the same object.
 */
package com.obdera.frame.config;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 应用配置，读取 assets 中的 properties 文件
 */
public class AppConfig {

	private static AppConfig instance;
	private final Properties properties = new Properties();

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public void init(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			Logger.error("AppConfig", "读取配置失败 " + fileName + ": " + e);
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
