/*
 * Drives QuestionItemActivity under Robolectric against the database prepared by initDatabase,
 * mostly for period 2019.05, whose four questions are paged in a ViewPager. Each test opens the
 * activity with a period id and an error-only flag, then clicks option rows. It checks option
 * icons, analysis visibility, pager position, the stored QuestionItem rows and the result dialog
 * or toast. Helpers find a page by its footer text rather than its child index. Every click or
 * page change is followed by idling the main looper, so posted work has run before the checks.
 * Stored rows use userAnswer -1 for unanswered and isError 1 for wrong.
 */
package com.ixtelor.ruankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixtelor.ruankao.activity.QuestionItemActivity;
import com.ixtelor.ruankao.model.QuestionItem;

import org.junit.Test;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PracticeTest extends AppTest {

    /**
     * Builds and fully starts the activity through Robolectric's setup, passing the period's id
     * and the isError flag; the error-mode test sets the flag to limit the pages to wrongly
     * answered questions.
     */
    private static QuestionItemActivity open(String period, boolean onlyErrors) {
        Intent intent = new Intent(app(), QuestionItemActivity.class)
                .putExtra("categoryId", period(period).getId())
                .putExtra("isError", onlyErrors);
        return Robolectric.buildActivity(QuestionItemActivity.class, intent).setup().get();
    }

    private static ViewPager pager(QuestionItemActivity activity) {
        return activity.findViewById(R.id.activity_question_detail_view_pager);
    }

    private static View currentPage(QuestionItemActivity activity) {
        return page(activity, pager(activity).getCurrentItem());
    }

    /** The page that shows the question at this position. */
    private static View page(QuestionItemActivity activity, int position) {
        ViewPager pager = pager(activity);
        // The footer reads position plus one over the page count, e.g. position 1 of 4 gives
        // "2/4"; matching on it is needed because the ViewPager's child order does not follow
        // adapter position.
        String footer = (position + 1) + "/" + pager.getAdapter().getCount();
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.question_common_footer_content);
            if (footer.equals(text.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        // Only pages the ViewPager has built are its children, so asking for a position far from
        // the current one fails the test here.
        throw new AssertionError("no page " + footer);
    }

    private static View option(View page, int index) {
        return ((LinearLayout) page.findViewById(R.id.question_answer_list_container)).getChildAt(index);
    }

    private static int icon(View page, int index) {
        ImageView icon = option(page, index).findViewById(R.id.answer_ic_iv);
        // The shadow reports which drawable resource the icon was loaded from, so it can be
        // compared with ids such as R.drawable.ic_right_1.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static void choose(View page, int index) {
        option(page, index).performClick();
        // Runs what the click posted to the main looper, such as a page change, before the caller
        // checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static QuestionItem question(String period, int no) {
        // findFirst gives null when the period has no question with this number.
        return LitePal.where("categoryitem_id == ? and no == ?", String.valueOf(period(period).getId()), String.valueOf(no))
                .findFirst(QuestionItem.class);
    }

    private static void set(String column, String value, String noCondition) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // The update helper from AppTest is always applied to period 2019.05, for rows matching
        // noCondition.
        update("2019.05", noCondition, values);
    }

    private static int count(String condition) {
        // The caller's condition is appended after the period filter, so it must be a plain SQL
        // condition on QuestionItem columns, e.g. "isError == 1".
        return LitePal.where("categoryitem_id == ? and " + condition, String.valueOf(period("2019.05").getId()))
                .count(QuestionItem.class);
    }

    private static Menu menu(QuestionItemActivity activity) {
        // The PopupMenu only supplies a Menu to fill; calling the prepare step as well applies
        // item visibility set there, which the error-mode test relies on.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    private static String resultText() {
        // Takes the most recent dialog shown by any code; the cast fails if that dialog was not a
        // MaterialDialog.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getContentView().getText().toString();
    }

    @Test
    public void answeringMarksSavesShowsAnalysisAndMovesOnWhenRight() throws Exception {
        initDatabase();
        QuestionItemActivity activity = open("2019.05", false);
        View page = currentPage(activity);
        assertEquals("2019上半年(上午)", ((TextView) page.findViewById(R.id.question_common_header_content)).getText().toString());
        assertEquals("1/4", ((TextView) page.findViewById(R.id.question_common_footer_content)).getText().toString());
        assertTrue(((TextView) page.findViewById(R.id.question_title_tv)).getText().toString().startsWith("1、"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.question_illustration_iv).getVisibility());
        assertEquals(R.drawable.ic_a_1, icon(page, 0));
        assertEquals(R.drawable.ic_d_1, icon(page, 3));
        assertEquals(View.GONE, page.findViewById(R.id.question_answer_analysis_ll).getVisibility());

        choose(page, 1); // B is right
        assertEquals(R.drawable.ic_right_1, icon(page, 1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.question_answer_analysis_ll).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.question_answer_analysis_iv).getVisibility());
        // Option index 1 is stored as userAnswer, and a right answer moves the pager on to
        // position 1.
        assertEquals(1, question("2019.05", 1).getUserAnswer());
        assertEquals(1, pager(activity).getCurrentItem());

        page = currentPage(activity);
        assertEquals(View.GONE, page.findViewById(R.id.question_illustration_iv).getVisibility());
        choose(page, 0); // D is right
        // A wrong choice puts the error icon on the chosen row and the right icon on the correct
        // row, and the pager stays on position 1.
        assertEquals(R.drawable.ic_error_1, icon(page, 0));
        assertEquals(R.drawable.ic_right_1, icon(page, 3));
        assertEquals(1, pager(activity).getCurrentItem());
        // After one right and one wrong answer, one row is marked wrong and one is answered but
        // not wrong.
        assertEquals(1, count("isError == 1"));
        assertEquals(1, count("isError == 0 and userAnswer != -1"));

        choose(page, 3); // answered already: nothing changes
        assertEquals(0, question("2019.05", 2).getUserAnswer());

        // Jumps to the last page; idling lets the pager build it before currentPage looks for its
        // footer.
        pager(activity).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        choose(currentPage(activity), 0); // C is right, and this is the last page
        // Traced: question 1 was right, questions 2 and 4 were wrong and question 3 was skipped,
        // giving the counts 1, 2 and 1.
        assertEquals("正确： 1    错误： 2    未做题： 1", resultText());
    }

    @Test
    public void questionsWithoutRightLetterOrOptionsShowAndCountAsWrong() throws Exception {
        initDatabase();
        set("rightAnswer", "E", "no <= 2");
        set("answerList", "x######y######z", "no == 2");
        set("answerList", "", "no == 3");
        // Before opening, questions 1 and 2 get right letter E, which matches none of their rows.
        // Question 2 gets three options split on ######, question 3 gets none, and question 2 is
        // answered beforehand.
        answer("2019.05", "no == 2", 0, 1);
        QuestionItemActivity activity = open("2019.05", false);
        // Position 1 neighbours the opening page, so the pager has already built it.
        View answered = page(activity, 1);
        assertEquals(3, ((LinearLayout) answered.findViewById(R.id.question_answer_list_container)).getChildCount());
        assertEquals(R.drawable.ic_error_1, icon(answered, 0));
        assertEquals(View.VISIBLE, answered.findViewById(R.id.question_answer_analysis_ll).getVisibility());

        View first = currentPage(activity);
        choose(first, 3); // the page beside it, built later, has only three options
        // With no row matching E, only D is marked wrong and A and B keep their letter icons; the
        // answer is still stored as wrong, and the pager does not move.
        assertEquals(R.drawable.ic_error_1, icon(first, 3));
        assertEquals(R.drawable.ic_a_1, icon(first, 0));
        assertEquals(R.drawable.ic_b_1, icon(first, 1));
        assertEquals(1, count("no == 1 and isError == 1 and userAnswer == 3"));
        assertEquals(0, pager(activity).getCurrentItem());

        pager(activity).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Question 3's empty option list yields no option rows.
        assertEquals(0, ((LinearLayout) currentPage(activity).findViewById(R.id.question_answer_list_container)).getChildCount());
    }

    @Test
    public void answerIsKeptWhenNumberingSkipsAQuestion() throws Exception {
        initDatabase();
        // Removing question 1 leaves questions 2, 3 and 4 at positions 0, 1 and 2.
        LitePal.deleteAll(QuestionItem.class, "categoryitem_id == ? and no == 1", String.valueOf(period("2019.05").getId()));
        QuestionItemActivity activity = open("2019.05", false);
        pager(activity).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        choose(currentPage(activity), 2); // question 4, C is right
        // The answer is saved under question number 4, the question at position 2, not under
        // number 3.
        assertEquals(2, question("2019.05", 4).getUserAnswer());
        // Three questions remain: one right, none wrong, two unanswered.
        assertEquals("正确： 1    错误： 0    未做题： 2", resultText());
    }

    @Test
    public void opensAtFirstUnansweredQuestion() throws Exception {
        initDatabase();
        // With questions 1 and 2 already answered, the activity opens at position 2, which is
        // question 3.
        answer("2019.05", "no <= 2", 0, 0);
        QuestionItemActivity activity = open("2019.05", false);
        assertEquals(2, pager(activity).getCurrentItem());
        View answered = pager(activity).getChildAt(1);
        assertEquals(View.VISIBLE, answered.findViewById(R.id.question_answer_analysis_ll).getVisibility());
    }

    @Test
    public void menuShowsResultAndRestartResetsThePeriod() throws Exception {
        initDatabase();
        QuestionItemActivity activity = open("2019.05", false);
        choose(currentPage(activity), 1);
        // The first choice is right and moves on to question 2; the second is wrong, so the counts
        // read 1 right, 1 wrong and 2 unanswered.
        choose(currentPage(activity), 0);
        Menu menu = menu(activity);

        activity.onOptionsItemSelected(menu.findItem(R.id.action_current_result));
        assertEquals("正确： 1    错误： 1    未做题： 2", resultText());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_restart_category));
        shadowOf(Looper.getMainLooper()).idle();
        // Restart clears every row of the period back to unanswered and not wrong, returns to the
        // first page and hides its analysis.
        assertEquals(4, count("userAnswer == -1 and isError == 0"));
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(View.GONE, currentPage(activity).findViewById(R.id.question_answer_analysis_ll).getVisibility());
    }

    @Test
    public void errorModeShowsOnlyWrongQuestionsWithoutResultItem() throws Exception {
        initDatabase();
        answer("2019.05", "no <= 3", 0, 0);
        // After these calls only question 2 is wrong, so error mode shows a single page holding
        // question 2.
        answer("2019.05", "no == 2", 0, 1);

        QuestionItemActivity activity = open("2019.05", true);
        assertEquals("错题集", activity.getTitle().toString());
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertTrue(((TextView) currentPage(activity).findViewById(R.id.question_title_tv)).getText().toString().startsWith("2、"));
        Menu menu = menu(activity);
        assertFalse(menu.findItem(R.id.action_current_result).isVisible());

        activity.onOptionsItemSelected(menu.findItem(R.id.action_restart_category));
        // Restart in error mode still resets all four rows of the period, not only the wrong one.
        assertEquals(4, count("userAnswer == -1 and isError == 0"));
    }

    @Test
    public void unknownPeriodShowsToastAndNoPages() throws Exception {
        initDatabase();
        // No period with id 999 exists in the prepared database, and no isError extra is given.
        Intent intent = new Intent(app(), QuestionItemActivity.class).putExtra("categoryId", 999);
        QuestionItemActivity activity = Robolectric.buildActivity(QuestionItemActivity.class, intent).setup().get();
        // With no questions, the pager gets no adapter and a toast is shown instead.
        assertNull(pager(activity).getAdapter());
        assertEquals("题目为空", ShadowToast.getTextOfLatestToast());
    }
}
