package com.obdera.chinaacc.assistant.app.entity;

/**
 * 城市：code 为城市id，label 为名称，name 为所属省份id
 */
public class TripleTag {

	private String code;
	private String label;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return code;
	}

	public String getParentId() {
		return name;
	}

	public TripleTag() {
	}

	public TripleTag(String parentId, String id, String label) {
		this.name = parentId;
		this.code = id;
		this.label = label;
	}
}
