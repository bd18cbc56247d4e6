/*
 * Serializable knowledge point holding an id, level, name, sort index, parent id, hint,
 * importance, remark, description, teacher ids, counts of FAQs, e-books and courses, and its
 * questions. ScanPointAdapter shows the name, importance and counts, and passes the whole object
 * to the detail screen as a Serializable extra. For that to work, the object and its QuestionBean
 * list must remain serializable.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;
import java.util.List;

public class ScanPoint implements Serializable {

	// 知识点ID
	private String pointId;
	// 知识点级别
	private int level;
	// 知识点名称
	private String pointName;
	// 排序字段
	private int sortIndex;
	// 父知识点ID
	private String parentPointId;
	// 记忆指导
	private String hint;
	// 重要级别
	private int importance;
	// 备注
	private String remark;
	// 描述
	private String description;
	// 老师信息
	private String teacherIds;
	// 精华答疑数量
	private int faqCount;
	// 电子书数量
	private int bookCount;
	// 课程数量
	private int courseCount;
	// 题目列表
	private List<QuestionBean> questions;

	public String getPointName() {
		return pointName;
	}

	public void setPointName(String pointName) {
		this.pointName = pointName;
	}

	/**
	 * level, sortIndex, hint, remark and teacherIds have setters but no getters, so other code
	 * cannot read them back through this class.
	 */
	public void setLevel(int level) {
		this.level = level;
	}

	/**
	 * Passed directly to a RatingBar as the number of filled stars.
	 */
	public int getImportance() {
		return importance;
	}

	public void setImportance(int importance) {
		this.importance = importance;
	}

	public String getPointId() {
		return pointId;
	}

	public void setPointId(String pointId) {
		this.pointId = pointId;
	}

	public void setSortIndex(int sortIndex) {
		this.sortIndex = sortIndex;
	}

	public String getParentPointId() {
		return parentPointId;
	}

	public void setParentPointId(String parentPointId) {
		this.parentPointId = parentPointId;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDescription() {
		return description;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Only stored. ScanPointAdapter does not use this field; it pairs teachers with a point by
	 * comparing a teacher's name with the point's id.
	 */
	public void setTeacherIds(String teacherIds) {
		this.teacherIds = teacherIds;
	}

	public int getBookCount() {
		return bookCount;
	}

	public void setBookCount(int bookCount) {
		this.bookCount = bookCount;
	}

	public int getFaqCount() {
		return faqCount;
	}

	public void setFaqCount(int faqCount) {
		this.faqCount = faqCount;
	}

	public int getCourseCount() {
		return courseCount;
	}

	public void setCourseCount(int courseCount) {
		this.courseCount = courseCount;
	}

	public List<QuestionBean> getQuestions() {
		return questions;
	}

	public void setQuestions(List<QuestionBean> questions) {
		this.questions = questions;
	}

}
