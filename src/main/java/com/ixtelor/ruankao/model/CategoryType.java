/*
 * Maps a short type code to the name shown above its period list, e.g. "pm" to "信息系统项目管理师". Each
 * type folder in the assets gets one row, so two folders that both hold a period give two types.
 */
package com.ixtelor.ruankao.model;

import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试类型，如 "pm"；它的期数存在 CategoryItem 表的 categorytype_id 列里。
 */
public class CategoryType extends LitePalSupport {
    private int id;

    private String categoryType;

    private String categoryName;

    private List<CategoryItem> categoryItems = new ArrayList<>();

    /**
     * LitePal uses this no-argument constructor to build the rows it reads back.
     */
    public CategoryType() {}

    public CategoryType(String categoryType, String categoryName, List<CategoryItem> categoryItems) {
        this.categoryType = categoryType;
        this.categoryName = categoryName;
        this.categoryItems = categoryItems;
    }

    public int getId() {
        return id;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryItems(List<CategoryItem> categoryItems) {
        this.categoryItems = categoryItems;
    }
}
