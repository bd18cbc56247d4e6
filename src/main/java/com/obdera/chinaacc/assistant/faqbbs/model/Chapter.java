/*
 * Serializable value holder for one chapter parsed from the chapter list response: its display
 * name, its id and the id of the course it belongs to.
 */
package com.obdera.chinaacc.assistant.faqbbs.model;

import java.io.Serializable;

public class Chapter implements Serializable {

    private String chapterName;

    private String courseId;

    private String chapterId;

    public Chapter() {
        super();
    }

    public String getChapterName() {
        return this.chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterId() {
        return this.chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

}
