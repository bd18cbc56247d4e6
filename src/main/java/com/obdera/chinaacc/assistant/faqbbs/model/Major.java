/*
 * Serializable value holder for one major and an extra string. MajorCourseAdapter reads the
 * major's display name for group rows and compares its id with the stored filtration major.
 */
package com.obdera.chinaacc.assistant.faqbbs.model;

import java.io.Serializable;

public class Major implements Serializable {

    private String majorName;
    private String majorId;
    private String extra;

    public Major() {
        super();
    }

    public String getMajorName() {
        return majorName;
    }

    public void setMajorName(String majorName) {
        this.majorName = majorName;
    }

    public String getMajorId() {
        return this.majorId;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
