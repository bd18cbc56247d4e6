/*
 * Serializable page of knowledge points together with the teachers for them and a total count.
 * ScanPointAdapter draws one row per point and pairs a teacher with a point when the teacher's
 * name equals the point's id. TeacherInfo is a non-static inner class, so each instance holds a
 * reference to its ScanPointData and can only be created through one.
 */
package com.obdera.chinaacc.assistant.search.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ScanPointData implements Serializable {

	private ArrayList<ScanPoint> points;
	private ArrayList<TeacherInfo> teachers;
	private int total;

	public ArrayList<ScanPoint> getPoints() {
		return points;
	}

	public void setPoints(ArrayList<ScanPoint> points) {
		this.points = points;
	}

	public ArrayList<TeacherInfo> getTeachers() {
		return teachers;
	}

	public void setTeachers(ArrayList<TeacherInfo> teachers) {
		this.teachers = teachers;
	}

	/**
	 * Returned as set; the adapter counts rows from points, not from this value.
	 */
	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public class TeacherInfo implements Serializable {

		private String name;
		private String intro;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIntro() {
			return intro;
		}

		public void setIntro(String intro) {
			this.intro = intro;
		}

	}

}
