/*
 * Serializable record for one entry of the FAQ community list, with every value held as a String.
 * FaqListRequest fills it field by field. majorId, subjectId and chapterNum come from that
 * request's own parameters, not from the response entry. The two body texts, content and
 * preContext, have paragraph and div tags stripped as they are set; every other setter stores its
 * argument unchanged.
 */
package com.obdera.chinaacc.assistant.faqbbs.model;

import java.io.Serializable;

public class FaqItem implements Serializable {
    private String title;
    private String createTime;
    private String topicId;
    private String content;
    private String categoryId;
    private String answer;
    private String answerTime;
    private String userName;
    /**
     * Flags such as isAnswer, essential and faqFlag are kept as the raw strings received, not
     * converted to booleans.
     */
    private String isAnswer;
    private String essential;
    private String questionId;
    private String faqId;
    private String iconUrl;
    private String questionContext;

    /**
     * 科目ID
     */
    private String subjectId;
    /**
     * 章节号
     */
    private String chapterNum;
    /**
     * 专业ID
     */
    private String majorId;
    /**
     * 板块ID
     */
    private String boardId;
    /**
     * 板块名字
     */
    private String boardName;
    /**
     * 楼层信息
     */
    private String faqFloor;
    /**
     * 用户id
     */
    private String uid;
    private String answerName;
    private String remark;

    private String preContext;

    private String faqFlag;

    public String getFaqFlag() {
        return faqFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setFaqFlag(String faqFlag) {
        this.faqFlag = faqFlag;
    }

    public String getAnswerName() {
        return answerName;
    }

    public void setAnswerName(String answerName) {
        this.answerName = answerName;
    }

    /**
     * All fields start null until a setter runs.
     */
    public FaqItem() {

    }

    public String getFaqId() {
        return faqId;
    }

    public void setFaqId(String faqId) {
        this.faqId = faqId;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getContent() {
        return content;
    }

    /**
     * Removes only the exact literal tags <p>, </p>, <div> and </div>: "<p>Hi</p><div>ok</div>"
     * becomes "Hiok". Tags with attributes, such as <p class="a">, and all other tags stay. A null
     * argument throws NullPointerException, which parseFaqs avoids because optString returns ""
     * for missing keys.
     */
    public void setContent(String content) {
        this.content = content.replaceAll("<p>", "").replaceAll("</p>", "")
                .replaceAll("<div>", "").replaceAll("</div>", "");
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswerTime() {
        return answerTime;
    }

    public void setAnswerTime(String answerTime) {
        this.answerTime = answerTime;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getEssential() {
        return essential;
    }

    public void setEssential(String essential) {
        this.essential = essential;
    }

    public String getQuestionContext() {
        return questionContext;
    }

    public String getIsAnswer() {
        return isAnswer;
    }

    public void setIsAnswer(String isAnswer) {
        this.isAnswer = isAnswer;
    }

    public String getChapterNum() {
        return chapterNum;
    }

    public String getFaqFloor() {
        return faqFloor;
    }

    public void setFaqFloor(String faqFloor) {
        this.faqFloor = faqFloor;
    }

    public String getUid() {
        return uid;
    }

    public void setBoardName(String boardName) {
        this.boardName = boardName;
    }

    public String getRemark() {
        return remark;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPreContext() {
        return preContext;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setQuestionContext(String questionContext) {
        this.questionContext = questionContext;
    }

    public void setMajorId(String majorId) {
        this.majorId = majorId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public void setChapterNum(String chapterNum) {
        this.chapterNum = chapterNum;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Applies the same tag stripping and null precondition as setContent.
     */
    public void setPreContext(String preContext) {
        this.preContext = preContext.replaceAll("<p>", "")
                .replaceAll("</p>", "").replaceAll("<div>", "")
                .replaceAll("</div>", "");
    }
}
