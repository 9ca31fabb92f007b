/*
 * Tests how the shipped question files are imported into LitePal. It covers the first start, how
 * the parser splits numbers, options, analysis and image names, the skipping of an incomplete
 * question, one period per type folder on update, and a boot broadcast that adds only missing
 * periods while keeping answers. withAssets builds a context whose assets come from a temporary
 * zip, so a test controls exactly which files DatabaseInitUtil sees.
 */
package com.ixtelor.ruankao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;
import android.os.Looper;

import com.ixtelor.ruankao.model.CategoryItem;
import com.ixtelor.ruankao.model.CategoryType;
import com.ixtelor.ruankao.model.QuestionItem;
import com.ixtelor.ruankao.service.DbInitService;
import com.ixtelor.ruankao.util.CategoryNames;
import com.ixtelor.ruankao.util.DatabaseInitUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.litepal.LitePal;

public class DatabaseTest extends AppTest {

    private static List<QuestionItem> questions(CategoryItem item) {
        // Ordering by no puts question i+1 at index i whenever no number is missing.
        return LitePal.where("categoryitem_id == ?", String.valueOf(item.getId())).order("no asc").find(QuestionItem.class);
    }

    @Test
    public void firstStartImportsShippedPeriodsAndQuestions() throws Exception {
        initDatabase();
        CategoryType type = LitePal.where("categoryType == ?", "pm").findFirst(CategoryType.class);
        assertEquals("信息系统项目管理师", type.getCategoryName());
        assertEquals(1, LitePal.findAll(CategoryType.class).size());

        CategoryItem first = period("2019.05");
        CategoryItem second = period("2019.11");
        assertEquals("2019上半年", first.getPeriodToShow());
        assertEquals("2019下半年", second.getPeriodToShow());
        assertEquals("pm/2019.05", first.getAssetsFile());
        assertEquals("上午", first.getExtInfo());
        // There are two periods under pm and 4 + 11 = 15 questions, all still unanswered and none
        // marked wrong.
        assertEquals(2, LitePal.where("categorytype_id == ?", String.valueOf(type.getId())).count(CategoryItem.class));
        assertEquals(4, questions(first).size());
        assertEquals(11, questions(second).size());
        assertEquals(15, LitePal.where("userAnswer == -1 and isError == 0").count(QuestionItem.class));
    }

    @Test
    public void parserReadsNumberingOptionsAnalysisAndImages() throws Exception {
        initDatabase();
        List<QuestionItem> first = questions(period("2019.05"));
        QuestionItem q1 = first.get(0);
        assertEquals(1, q1.getNo());
        assertTrue(q1.getQuestionTitle().startsWith("1、关于下图所示"));
        // Four options, joined with the separator after each one.
        assertEquals(4, q1.getAnswerList().split("######").length);
        assertTrue(q1.getAnswerList().startsWith("关键路径上活动的总浮动时间一定大于零######"));
        assertEquals("B", q1.getRightAnswer());
        assertTrue(q1.getAnswerDesc().startsWith("解析\n关键路径是网络图中历时最长的路径"));
        // The analysis starts with a 解析 line and ends with the answer line, and each line ends in
        // a newline.
        assertTrue(q1.getAnswerDesc().endsWith("\n参考答案：B\n"));
        // Each image name is followed by the separator; a question without images stores an empty
        // string.
        assertEquals("image/pm/2019.05/1_title.png######", q1.getQuestionImage());
        assertEquals("image/pm/2019.05/1_answer_desc.png######", q1.getAnswerDescImage());

        // Question 2 has no 解析 part: its analysis is only the answer line.
        assertEquals("解析\n参考答案：D\n", first.get(1).getAnswerDesc());
        assertEquals("", first.get(1).getQuestionImage());

        List<QuestionItem> second = questions(period("2019.11"));
        assertEquals("", second.get(0).getQuestionImage());
        assertEquals("image/pm/2019.11/11_title.png######", second.get(10).getQuestionImage());
        for (int i = 0; i < second.size(); i++) {
            assertEquals(i + 1, second.get(i).getNo());
        }
    }

    /** A context whose assets are only the given files, as name, text, name, text... */
    private static Context withAssets(String... namesAndTexts) throws Exception {
        // Entries go under assets/ because ApkAssets reads the zip laid out like an APK, with the
        // assets folder at its root.
        File zip = File.createTempFile("assets", ".zip", app().getCacheDir());
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry("assets/" + namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only getAssets is replaced, so the database and other resources still come from the app.
        final AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(zip.getPath())).build();
        return new ContextWrapper(app()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void parserSkipsOnlyAnIncompleteQuestionAndTakesANameWithoutMonth() throws Exception {
        // Question 1 has an answer but no options, so only question 2 is stored. The name "2020"
        // has no month, so no display label is set.
        new DatabaseInitUtil(withAssets("pm/2020", "1、没有选项\n参考答案：A\n2、题干\nA、甲\nB、乙\n参考答案：B\n")).initDatabase();
        waitForInitFlag();
        CategoryItem item = period("2020");
        assertNull(item.getPeriodToShow());
        List<QuestionItem> items = questions(item);
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getNo());
        assertEquals("甲######乙######", items.get(0).getAnswerList());
    }

    @Test
    public void updateAddsAPeriodToEachFolderThatHasIt() throws Exception {
        String question = "1、题干\nA、甲\n参考答案：A\n";
        // Gives the xx folder the name "另一类", which the loop below uses to tell the two types
        // apart. The entry is removed afterwards so that other tests see only pm.
        CategoryNames.categoryTypeNames.put("xx", "另一类");
        try {
            new DatabaseInitUtil(withAssets("pm/2020.05", question, "xx/2020.05", question)).updateDatabase();
            // The update runs in the background, so the test polls until both questions are
            // stored.
            waitFor(() -> LitePal.findAll(QuestionItem.class).size() == 2);
        } finally {
            CategoryNames.categoryTypeNames.remove("xx");
        }
        // The same period name in two folders gives two types, each with its own period and
        // question.
        assertEquals(2, LitePal.findAll(CategoryType.class).size());
        for (CategoryType type : LitePal.findAll(CategoryType.class)) {
            List<CategoryItem> items = LitePal.where("categorytype_id == ?", String.valueOf(type.getId())).find(CategoryItem.class);
            assertEquals(1, items.size());
            assertEquals(type.getCategoryName().equals("另一类") ? "xx/2020.05" : "pm/2020.05", items.get(0).getAssetsFile());
            assertEquals(1, questions(items.get(0)).size());
        }
    }

    @Test
    public void bootRunsTheServiceWhichAddsOnlyNewPeriods() throws Exception {
        initDatabase();
        final CategoryItem kept = period("2019.05");
        // Marks question 1 as answered so the test can show that the update keeps existing rows
        // and their progress.
        answer("2019.05", "no == 1", 0, 0);
        // As if 2019.11 had come with an update of the app.
        CategoryItem removed = period("2019.11");
        // The questions are deleted before their period, so no row is left pointing at a
        // categoryitem_id that no longer exists.
        LitePal.deleteAll(QuestionItem.class, "categoryitem_id == ?", String.valueOf(removed.getId()));
        LitePal.deleteAll(CategoryItem.class, "id == ?", String.valueOf(removed.getId()));

        // The boot broadcast queues DbInitService; idling delivers the broadcast before the queue
        // is read.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the intent in the queue, so runStartedServices still starts it.
        Intent service = shadowOf(app()).peekNextStartedService();
        assertEquals(DbInitService.class.getName(), service.getComponent().getClassName());
        runStartedServices();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                CategoryItem added = period("2019.11");
                return added != null && questions(added).size() == 11;
            }
        });

        CategoryType type = LitePal.where("categoryType == ?", "pm").findFirst(CategoryType.class);
        assertEquals(1, LitePal.findAll(CategoryType.class).size());
        assertEquals(2, LitePal.where("categorytype_id == ?", String.valueOf(type.getId())).count(CategoryItem.class));
        // The same id and the kept answer show that the existing period was not replaced; a total
        // of 15 questions shows that 2019.11 was added back only once.
        assertEquals(kept.getId(), period("2019.05").getId());
        assertEquals(0, questions(kept).get(0).getUserAnswer());
        assertEquals(15, LitePal.findAll(QuestionItem.class).size());
    }
}
