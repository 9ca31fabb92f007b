/*
 * Tests MainActivity's three pages. The bottom navigation and the pager select each other and set
 * the title. The old-exams list shows periods newest first with answered counts and opens
 * QuestionItemActivity for a period. Both lists stay empty with a toast before the import. The
 * wrong-answers list refreshes when its page is shown and opens in wrong-only mode.
 */
package com.ixtelor.ruankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixtelor.ruankao.activity.MainActivity;
import com.ixtelor.ruankao.activity.QuestionItemActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    private static ListView list(MainActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.main_fragment);
        ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.category_list);
        // populateItems makes the ListView create its row views, so getChildAt finds them without
        // a real layout pass.
        shadowOf(list).populateItems();
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        TextView text = list.getChildAt(row).findViewById(id);
        // Returns null for a hidden text, so a row without a done count can be told apart from a
        // count of "0".
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void navigationAndPagerStayInStep() throws Exception {
        initDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.main_fragment);
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);

        navigation.setSelectedItemId(R.id.navigation_about);
        shadowOf(Looper.getMainLooper()).idle();
        // The about item is page 2, and selecting it sets the title to "关于". Moving the pager back
        // to page 1 selects the wrong-answers item and restores the app title.
        assertEquals(2, pager.getCurrentItem());
        assertEquals("关于", activity.getTitle().toString());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.navigation_error_questions, navigation.getSelectedItemId());
        assertEquals("软考题库", activity.getTitle().toString());
    }

    @Test
    public void oldExamsListPeriodsNewestFirstWithAnsweredCountsAndOpenPractice() throws Exception {
        initDatabase();
        // Any stored answer counts as done, right or wrong: question 1 answered 1 and question 2
        // answered 0 and marked wrong give a count of 2 for 2019.05.
        answer("2019.05", "no == 1", 1, 0);
        answer("2019.05", "no == 2", 0, 1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(activity, 0);
        assertEquals("信息系统项目管理师", ((TextView) ((View) list.getParent()).findViewById(R.id.category_name_tv)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        // Newest first puts 2019.11 in row 0 and 2019.05 in row 1, each label followed by its
        // extra info in parentheses.
        assertEquals("2019下半年(上午)", rowText(list, 0, R.id.category_period_tv));
        assertEquals("0", rowText(list, 0, R.id.category_question_done));
        assertEquals("2019上半年(上午)", rowText(list, 1, R.id.category_period_tv));
        assertEquals("2", rowText(list, 1, R.id.category_question_done));

        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionItemActivity.class.getName(), intent.getComponent().getClassName());
        // The clicked period goes as categoryId, and isError false sets it apart from the
        // wrong-answers list, which sends true.
        assertEquals(period("2019.05").getId(), intent.getIntExtra("categoryId", -1));
        assertFalse(intent.getBooleanExtra("isError", true));
    }

    @Test
    public void listsStayEmptyWithToastWhileDatabaseIsNotReady() {
        // No import has run here, so the database is empty and the main screen shows its loading
        // toast.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("数据库正在加载，请稍候", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list(activity, 0).getAdapter().getCount());
        assertEquals(0, list(activity, 1).getAdapter().getCount());
    }

    @Test
    public void wrongAnswersListRefreshesWhenShownAndOpensOnlyWrongQuestions() throws Exception {
        initDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity is built before any wrong answer exists, so the wrong-answers list starts
        // empty.
        assertEquals(0, list(activity, 1).getAdapter().getCount());

        // A question marked wrong after the list was built only shows up because switching to page
        // 1 reloads the list.
        answer("2019.11", "no == 3", 0, 1);
        ((ViewPager) activity.findViewById(R.id.main_fragment)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = list(activity, 1);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2019下半年(上午)", rowText(list, 0, R.id.category_period_tv));
        // Rows in the wrong-answers list hide the done count.
        assertEquals(null, rowText(list, 0, R.id.category_question_done));

        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(period("2019.11").getId(), intent.getIntExtra("categoryId", -1));
        assertEquals(true, intent.getBooleanExtra("isError", false));
    }
}
