/*
 * Holds tasks of type T in a list; getTaskList returns the live list, so callers add to it
 * directly.
 */
package com.obdera.frame.base;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 收集任务的基类：T 为任务，I 为任务所属的信息
 */
public class BaseTask<T, I> {

	protected Context context;
	private final List<T> taskList = new ArrayList<T>();

	public List<T> getTaskList() {
		return taskList;
	}
}
