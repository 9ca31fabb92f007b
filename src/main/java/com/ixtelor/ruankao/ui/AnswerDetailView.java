/*
 * Linear layout that carries an integer answer id. Every constructor goes through initAttributes,
 * which opens the view's styled attributes and resets the id to 0.
 */
package com.ixtelor.ruankao.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixtelor.ruankao.R;

public class AnswerDetailView extends LinearLayout {

    private int answerId=0;


    public AnswerDetailView(Context context) {
        super(context);
        initAttributes(null,0);
    }

    public AnswerDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs, 0);
    }

    public AnswerDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs, defStyle);
    }

    private void initAttributes(AttributeSet attrs, int defStyle) {
        // Load attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(
                attrs, R.styleable.AnswerDetailView, defStyle, 0);
        // The id is not read from the typed attributes; it starts at 0 and changes only through
        // setAnswerId.
        answerId = 0;
        // Recycling hands the TypedArray back to the framework so it can be reused.
        typedArray.recycle();
    }

    public int getAnswerId() {
        return answerId;
    }

    public void setAnswerId(int answerId) {
        this.answerId = answerId;
    }


}
