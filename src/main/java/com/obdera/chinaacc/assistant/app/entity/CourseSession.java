package com.obdera.chinaacc.assistant.app.entity;

/**
 * 学友的学习动态
 */
public class CourseSession {

	private String courseId;
	private String courseName;
	private String duration;
	private String teacherName;
	private String classroom;
	private String location;
	private String date;
	private String sessionCode;
	private String remark;
	private String startTime;
	private String endTime;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getClassroom() {
		return classroom;
	}

	public void setClassroom(String classroom) {
		this.classroom = classroom;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSessionCode() {
		return sessionCode;
	}

	public void setSessionCode(String sessionCode) {
		this.sessionCode = sessionCode;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/** 同一学员（sessionCode 为学员id）的动态视为同一条 */
	@Override
	public boolean equals(Object o) {
		return o instanceof CourseSession && sessionCode != null
				&& sessionCode.equals(((CourseSession) o).sessionCode);
	}

	@Override
	public int hashCode() {
		return sessionCode == null ? 0 : sessionCode.hashCode();
	}

}
