package com.obdera.chinaacc.assistant.app.entity;

/**
 * 专业
 */
public class Major {

	private String majorId;
	private String majorName;
	private String majorState;

	public String getMajorId() {
		return majorId;
	}

	public void setMajorId(String majorId) {
		this.majorId = majorId;
	}

	public String getMajorName() {
		return majorName;
	}

	public void setMajorName(String majorName) {
		this.majorName = majorName;
	}

	public String getMajorState() {
		return majorState;
	}

	public void setMajorState(String majorState) {
		this.majorState = majorState;
	}

}
