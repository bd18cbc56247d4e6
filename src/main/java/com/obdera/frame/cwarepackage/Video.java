/*
 * Describes one video with its name, label, status and progress. setUrl writes the inherited
 * primary url, which getSource and getSubtitle both return. id, path and type have getters but no
 * setters here.
 */
package com.obdera.frame.cwarepackage;

/**
 * 一个视频，地址为课件的主地址
 */
public class Video extends CwareInfo {

	private int id;
	private String name;
	private String label;
	private String path;
	private int status;
	private int type;
	private int progress;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getPath() {
		return path;
	}

	public String getSource() {
		return primaryUrl;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSubtitle() {
		return primaryUrl;
	}

	public int getType() {
		return type;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * hasPrimaryUrl in CwareInfo reflects this value.
	 */
	public void setUrl(String url) {
		this.primaryUrl = url;
	}
}
