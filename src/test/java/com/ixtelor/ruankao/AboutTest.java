package com.ixtelor.ruankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.autoupdatesdk.a.x;
import com.ixtelor.ruankao.activity.MainActivity;
import com.ixtelor.ruankao.util.LogToFile;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Tests the About page of the main screen: its rows, the update-check toast, what happens when the
 * target app of a row cannot be started, the reward intent, the daily log file, and the package
 * fields that x returns. aboutRows builds MainActivity once the import is done, switches the
 * bottom navigation to the third page and returns the row container.
 */
public class AboutTest extends AppTest {

    /** The About page's rows, each followed by a separator: update, QQ group and reward. */
    private static ViewGroup aboutRows() throws Exception {
        // The import has to finish first; otherwise the main screen shows its loading toast and
        // its lists stay empty.
        initDatabase();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_about);
        // Idling the main looper lets the navigation change reach the pager before its third child
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        View page = ((ViewPager) activity.findViewById(R.id.main_fragment)).getChildAt(2);
        TextView description = page.findViewById(mehdi.sakout.aboutpage.R.id.description);
        assertEquals(app().getString(R.string.about_description), description.getText().toString());
        return page.findViewById(mehdi.sakout.aboutpage.R.id.about_providers);
    }

    @Test
    public void aboutPageChecksUpdateAndCatchesMissingApps() throws Exception {
        ViewGroup rows = aboutRows();
        // Six children, because each of the three rows is followed by a separator, so the
        // clickable rows sit at indices 0, 2 and 4.
        assertEquals(6, rows.getChildCount());
        assertEquals("检查更新（版本：1.0）", ((TextView) ((ViewGroup) rows.getChildAt(0)).getChildAt(0)).getText().toString());

        rows.getChildAt(0).performClick();
        assertEquals("没有发现新版本", ShadowToast.getTextOfLatestToast());

        // With activity checks on, an intent that no installed app resolves throws
        // ActivityNotFoundException. The middle row therefore shows its not-installed toast, and
        // the reward row starts nothing.
        shadowOf(app()).checkActivities(true);
        rows.getChildAt(2).performClick();
        assertEquals("您还没有安装QQ，请先安装软件", ShadowToast.getTextOfLatestToast());

        rows.getChildAt(4).performClick();
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void rewardOpensAlipay() throws Exception {
        // Without activity checks the Alipay intent is recorded, so its scheme can be read.
        aboutRows().getChildAt(4).performClick();
        assertEquals("alipays", shadowOf(app()).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void logEntriesAppendToTheDailyFile() throws Exception {
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File file = new File(app().getFilesDir(), "log/log_" + day + ".log");
        initDatabase();
        LogToFile.error("AboutTest", "first");
        LogToFile.info("AboutTest", "second");
        String log = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The database service has already written to the same file, so the two new entries are
        // appended after its lines. The pattern checks the level letters e and i, and that each
        // line starts with the day and a time.
        assertTrue(log.contains("DbInitService"));
        assertTrue(log.matches("(?s).* e AboutTest first\n" + day + " \\d\\d:\\d\\d:\\d\\d i AboutTest second\n.*"));
    }

    @Test
    public void packageInfoForThisAppAndForAnUnknownPackage() {
        x.a_2 info = new x(app(), app().getPackageName()).a().a;
        assertEquals("com.ixtelor.ruankao", info.a);
        assertEquals("1.0", info.b);
        assertEquals(1, info.c);
        assertTrue(info.d);
        assertEquals(app().getApplicationInfo().sourceDir, info.e);

        x.a_2 unknown = new x(app(), "no.such.package").a().a;
        assertEquals("unknown", unknown.a);
        assertEquals("unknown", unknown.b);
        assertEquals(0, unknown.c);
        assertEquals("", unknown.e);
    }
}
