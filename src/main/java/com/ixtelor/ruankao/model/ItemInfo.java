package com.ixtelor.ruankao.model;

/**
 * Plain value holder: label is fixed after construction, while score can be changed later through
 * setScore.
 */
public class ItemInfo {
    private String label;
    private int score;
    private boolean marked=false;
    private boolean done=false;

    public ItemInfo(String label, int score, boolean marked, boolean done) {
        this.label = label;
        this.score = score;
        this.marked = marked;
        this.done = done;
    }

    public String getLabel() {
        return label;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
