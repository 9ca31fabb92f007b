/*
 * Stores one parsed question with its text, options, analysis, right answer and image paths, plus
 * the user's progress, so that the practice and wrong-answer lists can be built from queries on
 * userAnswer and isError. A fresh import leaves every row at userAnswer -1 and isError 0, so a
 * first import of 4 + 11 questions gives 15 rows that match both conditions.
 */
package com.ixtelor.ruankao.model;

import org.litepal.crud.LitePalSupport;

/**
 * 一道题。选项和图片名都以 "######" 连接；userAnswer 为 -1 表示未做，isError 为 1 表示答错。
 */
public class QuestionItem extends LitePalSupport {
    private int id;

    /**
     * The number as read from the question text, not a position: when question 1 is skipped for
     * having no options, the only stored row has no 2. Lists are ordered by this value.
     */
    private int no;

    private String questionTitle;

    private String questionImage;

    private String answerDesc;

    private String answerDescImage;

    /**
     * Each option is followed by the separator, so "甲######乙######" splits into two options,
     * because String.split drops the trailing empty part.
     */
    private String answerList;

    private String answerListImage;

    private String rightAnswer;

    private int userAnswer = -1;

    private int isError;

    /**
     * LitePal uses this constructor when it reads rows back.
     */
    public QuestionItem() {}

    public QuestionItem(int no, String questionTitle, String answerDesc, String rightAnswer, String answerList) {
        this.no = no;
        this.questionTitle = questionTitle;
        this.answerDesc = answerDesc;
        this.rightAnswer = rightAnswer;
        this.answerList = answerList;
    }

    public int getId() {
        return id;
    }

    public int getNo() {
        return no;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public String getQuestionImage() {
        return questionImage;
    }

    public void setQuestionImage(String questionImage) {
        this.questionImage = questionImage;
    }

    public String getAnswerDesc() {
        return answerDesc;
    }

    public String getAnswerDescImage() {
        return answerDescImage;
    }

    public void setAnswerDescImage(String answerDescImage) {
        this.answerDescImage = answerDescImage;
    }

    public String getAnswerList() {
        return answerList;
    }

    public void setAnswerListImage(String answerListImage) {
        this.answerListImage = answerListImage;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public int getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(int userAnswer) {
        this.userAnswer = userAnswer;
    }

    public void setIsError(int isError) {
        this.isError = isError;
    }
}
