/*
 * Shows the questions of one category, one per page, and tracks progress stored in each
 * QuestionItem's userAnswer and isError columns. The intent supplies the category id and whether
 * only rows with isError 1 are shown. initViewPager loads the category, builds the adapter with an
 * auto-advance listener, loads the questions, then attaches the adapter and jumps to the first row
 * whose userAnswer is -1. The options menu either shows counts of wrong, answered and unanswered
 * rows, or clears every answer in the category and starts again from page 0.
 */
package com.ixtelor.ruankao.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.adapter.QuestionPagerAdapter;
import com.ixtelor.ruankao.model.CategoryItem;
import com.ixtelor.ruankao.model.QuestionItem;

import java.util.List;

import org.litepal.LitePal;

public class QuestionItemActivity extends RuanKaoBaseActivity {

    private ViewPager viewPager;
    private QuestionPagerAdapter adapter;

    /**
     * Copied from the loaded category and used by the reset and result queries; it keeps its
     * default of 0 if the category lookup fails.
     */
    private int categoryId;

    private String title;
    // 是否仅用于显示错题
    private boolean onlyErrorQuestions = false;

    /**
     * Zero-based page of the first unanswered question, set by loadQuestions; a question with no
     * 12 gives page 11.
     */
    private int startPosition = 0;

    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        initViewPager();
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.activity_question_detail_view_pager);
        Intent intent = getIntent();
        // This local shadows the field; -1 when the extra is absent.
        int categoryId = intent.getIntExtra("categoryId", -1);
        onlyErrorQuestions = intent.getBooleanExtra("isError", false);

        LogToFile.debug("QuestionItemActivity", "initViewPager categoryId = " + categoryId);
        LogToFile.debug("QuestionItemActivity", "initViewPager mIsOnlyErrorQuestion = " + onlyErrorQuestions);

        // find returns null when no row has this id, for example -1; the method then returns
        // before any adapter is attached, leaving an empty pager behind the toast.
        CategoryItem categoryItem = LitePal.find(CategoryItem.class, categoryId);
        if (categoryItem == null) {
            showToast(this, "题目为空");
            return;
        }

        this.categoryId = categoryItem.getId();
        title = categoryItem.getPeriodToShow() + "(" + categoryItem.getExtInfo() + ")";
        LogToFile.debug("QuestionItemActivity", "questionItems end");

        // The adapter must exist before loadQuestions, because loadQuestions only hands over the
        // list when adapter is non-null.
        adapter = new QuestionPagerAdapter(this, title);
        adapter.setListener(new AutoAdvanceListener() {
            @Override
            public void onAnswered(boolean isAnsweredCorrectly) {
                // On the last page any answer opens the result dialog; on other pages only a
                // correct answer moves one page forward, and a wrong one stays put.
                int count = adapter.getCount();
                int position = viewPager.getCurrentItem();

                if (position == count - 1) {
                    showResultDialog();
                    return;
                }
                if (isAnsweredCorrectly) {
                    viewPager.setCurrentItem(position + 1);
                }
            }
        });
        loadQuestions(this.categoryId);
        viewPager.setAdapter(adapter);

        // startPosition was just computed by loadQuestions; page 0 needs no jump, and only indices
        // below 74 are applied.
        if (startPosition > 0 && startPosition < 74) {
            viewPager.setCurrentItem(startPosition);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.question_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hides the result item in error-only mode; the counts it would show always cover the
        // whole category.
        if (onlyErrorQuestions) {
            menu.findItem(R.id.action_current_result).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so every item, handled or not, counts as consumed.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_current_result:
                showResultDialog();
                break;
            case R.id.action_restart_category:
                restartCategory();
                break;
            default:
                break;
        }
        return true;
    }

    public interface AutoAdvanceListener {
        void onAnswered(boolean isAnsweredCorrectly);
    }

    private void loadQuestions(int category) {
        // Produces "categoryitem_id == ?", the same column that resetAnswers and showResultDialog
        // spell out literally; error-only mode adds the isError filter.
        String condition = CategoryItem.class.getSimpleName().toLowerCase() + "_id == ?";
        if (onlyErrorQuestions) {
            condition += " and isError == 1";
            setTitle(R.string.error_questions_category);
        }

        List<QuestionItem> questionItems = LitePal.where(condition, String.valueOf(category))
                .order("no asc")
                .find(QuestionItem.class);
        // An empty result only shows a toast; execution continues and the adapter still receives
        // the list.
        if (questionItems == null || questionItems.size() == 0) {
            showToast(this, "题目为空");
        }

        // 获取第一道未完成的题目
        QuestionItem firstUndoQuestion = LitePal.where(condition + " and userAnswer == -1", String.valueOf(category))
                .order("no asc")
                .findFirst(QuestionItem.class);
        if (firstUndoQuestion != null) {
            startPosition = firstUndoQuestion.getNo() - 1;
        }
        if (adapter != null) {
            adapter.setQuestions(questionItems);
        }
    }

    /**
     * Database rows are reset first so the reload hands the adapter fresh values, then the pager
     * returns to page 0 regardless of the recomputed startPosition.
     */
    private void restartCategory() {
        resetAnswers();
        loadQuestions(categoryId);
        viewPager.setCurrentItem(0);
    }

    private void resetAnswers() {
        ContentValues values = new ContentValues();
        values.put("userAnswer", -1);
        values.put("isError", 0);
        // Clears every question in the category, including those hidden in error-only mode.
        LitePal.updateAll(QuestionItem.class, values, "categoryitem_id == ?", String.valueOf(categoryId));
    }

    private void showResultDialog() {
        // The three counts split the category: isError 1 is counted as wrong, answered rows
        // without isError 1 as correct, and userAnswer -1 as unanswered. For example, 75 rows with
        // 3 wrong and 40 correct leave 32 unanswered, provided that no row has both isError 1 and
        // userAnswer -1.
        int errorCount = LitePal.where("categoryitem_id == ?  and isError == 1", String.valueOf(categoryId))
                .order("no asc")
                .count(QuestionItem.class);

        int correctCount = LitePal.where("categoryitem_id == ?  and isError != 1 and userAnswer != -1", String.valueOf(categoryId))
                .order("no asc")
                .count(QuestionItem.class);

        int noAnswerCount = LitePal.where("categoryitem_id == ?  and userAnswer == -1", String.valueOf(categoryId))
                .order("no asc")
                .count(QuestionItem.class);

        LogToFile.debug("QuestionItemActivity", "showResultDialog errorCount = " + errorCount
            + "; rightCount = " + correctCount + "; noDoCount = " + noAnswerCount);

        new MaterialDialog.Builder(this)
                .title(title)
                .content("正确： " + correctCount + "    错误： " + errorCount + "    未做题： " + noAnswerCount)
                .positiveText("确定")
                .show();
    }

}
