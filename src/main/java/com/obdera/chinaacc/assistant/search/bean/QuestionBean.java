/*
 * Extends ScanQuestion with a view type name and a list of answer options, and is the question
 * type that ScanPoint holds. toString prints only these two fields, not the inherited ones.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.util.List;

public class QuestionBean extends ScanQuestion {

	private String viewTypeName;// 问题类型
	private List<QuesOption> options;// 题目选项

	public String getViewTypeName() {
		return viewTypeName;
	}

	public void setViewTypeName(String viewTypeName) {
		this.viewTypeName = viewTypeName;
	}

	public List<QuesOption> getOptions() {
		return options;
	}

	public void setOptions(List<QuesOption> options) {
		this.options = options;
	}

	@Override
	public String toString() {
		return "QuestionBean [viewTypeName=" + viewTypeName + ", options="
				+ options + "]";
	}

}
