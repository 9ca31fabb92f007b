/*
 * Holds one exam period row that LitePal saves and reads back; the import fills the period, the
 * label, the asset path and the extra info, and the main list joins label and extra info, e.g.
 * periodToShow "2019上半年" with extInfo "上午" shows as "2019上半年(上午)".
 */
package com.ixtelor.ruankao.model;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 一期考卷，如 "2019.05"；它的题目存在 QuestionItem 表的 categoryitem_id 列里。
 */
public class CategoryItem extends LitePalSupport {
    /**
     * LitePal assigns this on save; tests pass it as the categoryitem_id filter for questions and
     * expect it as the categoryId extra.
     */
    private int id;

    private String period;

    private String periodToShow;

    private String assetsFile;

    private String extInfo;

    private List<QuestionItem> questionItems = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getPeriodToShow() {
        return periodToShow;
    }

    public void setPeriodToShow(String periodToShow) {
        this.periodToShow = periodToShow;
    }

    public String getAssetsFile() {
        return assetsFile;
    }

    public void setAssetsFile(String assetsFile) {
        this.assetsFile = assetsFile;
    }

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    public void setQuestionItems(List<QuestionItem> questionItems) {
        this.questionItems = questionItems;
    }
}
