/*
 * Serializable value holder for one course row, holding its id, display name and the major it was
 * listed under. CourseListRequest fills it, and MajorCourseAdapter reads its name for child rows.
 */
package com.obdera.chinaacc.assistant.faqbbs.model;

import java.io.Serializable;

public class Course implements Serializable {

    private String courseId;
    private String courseName;
    private String majorId;

    public Course() {
        super();
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }
}
