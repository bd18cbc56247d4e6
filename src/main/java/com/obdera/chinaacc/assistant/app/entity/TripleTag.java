package com.obdera.chinaacc.assistant.app.entity;

/**
 * 城市：code（id）为城市id，label（name）为名称；setName 存所属省份id（parentId）
 */
public class TripleTag {

	private String code;
	private String label;
	private String parentId;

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

	/** 城市名，同 getLabel */
	public String getName() {
		return label;
	}

	/** 所属省份id，由 getParentId 读出 */
	public void setName(String parentId) {
		this.parentId = parentId;
	}

	public String getId() {
		return code;
	}

	public String getParentId() {
		return parentId;
	}

	public TripleTag() {
	}

	public TripleTag(String parentId, String id, String label) {
		this.parentId = parentId;
		this.code = id;
		this.label = label;
	}

	/** 同一编号即同一项：作为 HashMap 的键、在列表中查找时用 */
	@Override
	public boolean equals(Object o) {
		return o instanceof TripleTag && java.util.Objects.equals(code, ((TripleTag) o).code);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(code);
	}
}
