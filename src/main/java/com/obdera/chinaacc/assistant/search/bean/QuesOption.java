/*
 * Serializable option of a question, holding the question id, the option label, its value and its
 * order. It has no setters, so these fields cannot change after construction; only the label and
 * value have getters, and toString prints all four.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;

public class QuesOption implements Serializable {

	// 题目ID
	private String questionId;
	// 题目选项
	private String quesOption;
	// 选项值
	private String quesValue;
	// 选项次序
	private int sequence;

	public QuesOption(String questionId, String quesOption, String quesValue,
			int sequence) {
		super();
		this.questionId = questionId;
		this.quesOption = quesOption;
		this.quesValue = quesValue;
		this.sequence = sequence;
	}

	public String getQuesOption() {
		return quesOption;
	}

	public String getQuesValue() {
		return quesValue;
	}

	@Override
	public String toString() {
		return "QuesOption [questionID=" + questionId + ", quesOption="
				+ quesOption + ", quesValue=" + quesValue + ", sequence="
				+ sequence + "]";
	}
}
