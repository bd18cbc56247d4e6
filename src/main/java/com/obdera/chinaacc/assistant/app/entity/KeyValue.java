package com.obdera.chinaacc.assistant.app.entity;

/**
 * 键值对（省份：id 与名称）
 */
public class KeyValue {

	private String key;
	private String value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public KeyValue() {
	}

	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	/** 同一编号即同一项：作为 HashMap 的键、在列表中查找时用 */
	@Override
	public boolean equals(Object o) {
		return o instanceof KeyValue && java.util.Objects.equals(key, ((KeyValue) o).key);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(key);
	}
}
