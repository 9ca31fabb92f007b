package com.ixtelor.ruankao.model;

/**
 * Plain value holder: label is fixed after construction, while iconRes can be changed later through
 * setIconRes.
 */
public class ItemInfo {
    private String label;
    private int iconRes;
    private boolean correct=false;
    private boolean selected=false;

    public ItemInfo(String label, int iconRes, boolean correct, boolean selected) {
        this.label = label;
        this.iconRes = iconRes;
        this.correct = correct;
        this.selected = selected;
    }

    public String getLabel() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
}
