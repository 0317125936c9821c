/*
 * Carries one evaluation as plain fields with get and set access. Only comment, mobile and star
 * can be read back, while evaluationName, createDate and evaluationID have setters alone. star is
 * kept as text, so a caller that draws a rating must parse it first.
 */
package com.brivevex.com.brivevex.bean;

/**
 * A customer's evaluation of an engineer. star is text ("4", "4.5", or "null" when absent).
 */
public class EngineerEvaluate {
    private String comment;
    private String mobile;
    private String evaluationName;
    private String star;
    private String createDate;
    private int evaluationID;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEvaluationName(String evaluationName) {
        this.evaluationName = evaluationName;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEvaluationID(int evaluationID) {
        this.evaluationID = evaluationID;
    }
}
