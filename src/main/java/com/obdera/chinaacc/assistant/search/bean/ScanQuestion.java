/*
 * Serializable question found by search, holding its stem, type, view type, status, id, score,
 * answer, parent id, analysis, error-prone option, attempt count, accuracy, related points and
 * board id. QuestionBean extends it with options. Only content, questionId, answer, analysis,
 * related points and boardId can be read back; the other fields appear only in toString.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;
import java.util.List;

public class ScanQuestion implements Serializable {

	// 问题题干
	private String content;
	// 问题类型
	private String quesTypeId;
	// 创建时间
	private String createTime;
	// 问题视图类型
	private String quesViewType;
	// 问题状态
	private int status;
	// 问题ID
	private String questionId;
	// 分值
	private float score;
	// 答案
	private String answer;
	// 父题目id
	private String parentId;
	// 问题解析
	private String analysis;
	// 错误选项
	private String fallibilityOption;
	// 此题被做次数
	private int doQuestionCount;
	// 此题正确率
	private String accuracy;
	// 相关知识点
	private List<ScanPoint> ralatePoints;
	// 版面id
	private int boardId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setQuesTypeId(String quesTypeId) {
		this.quesTypeId = quesTypeId;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setQuesViewType(String quesViewType) {
		this.quesViewType = quesViewType;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	/**
	 * Stored as a float, so fractional scores are kept.
	 */
	public void setScore(float score) {
		this.score = score;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public void setFallibilityOption(String fallibilityOption) {
		this.fallibilityOption = fallibilityOption;
	}

	public void setDoQuestionCount(int doQuestionCount) {
		this.doQuestionCount = doQuestionCount;
	}

	/**
	 * Kept as an unparsed String, not a number.
	 */
	public void setAccuracy(String accuracy) {
		this.accuracy = accuracy;
	}

	public List<ScanPoint> getRalatePoints() {
		return ralatePoints;
	}

	/**
	 * Related points are ScanPoint objects, which themselves hold QuestionBean lists, so
	 * serializing one question can carry a chain of nested objects.
	 */
	public void setRalatePoints(List<ScanPoint> ralatePoints) {
		this.ralatePoints = ralatePoints;
	}

	public int getBoardId() {
		return boardId;
	}

	public void setBoardId(int boardId) {
		this.boardId = boardId;
	}

	/**
	 * Labels differ from some field names, such as quesTypeID, parentid, boardID and ralatePoint.
	 */
	@Override
	public String toString() {
		return "ScanQuestion [content=" + content + ", quesTypeID="
				+ quesTypeId + ", createTime=" + createTime + ", quesviewtype="
				+ quesViewType + ", status=" + status + ", questionID="
				+ questionId + ", score=" + score + ", answer=" + answer
				+ ", parentid=" + parentId + ", analysis=" + analysis
				+ ", fallibilityOption=" + fallibilityOption
				+ ", doQuestionCount=" + doQuestionCount + ", accuracy="
				+ accuracy + ", boardID=" + boardId + ", ralatePoint="
				+ ralatePoints + "]";
	}

}
