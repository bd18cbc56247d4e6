/*
 * Plain holder whose fields, times included, are all public strings with no checks.
 */
package com.obdera.frame.player.paper;

/**
 * 讲义中一个知识点的学习记录：所在课件与段落、学习时长、学习方式、更新时间
 */
public class StudyRecord {
    public String cwareId;
    public String courseId;
    public String divId;
    public String id;
    public String studyTime;
    public String studyType;
    public String updateTime;
}
