/*
 * Wraps a subclass upgrade so that run() prints and swallows any exception, letting startup
 * continue after a failed upgrade.
 */
package com.obdera.frame.db;

import android.content.Context;

/**
 * 启动时执行的数据库升级
 */
public abstract class BaseDbUpgrade {

	protected Context context;

	public BaseDbUpgrade(Context context) {
		this.context = context;
	}

	protected abstract void upgrade() throws Exception;

	public void run() {
		try {
			upgrade();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
