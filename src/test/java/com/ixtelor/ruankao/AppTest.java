/*
 * Base for the Robolectric tests. Every test gets a fresh Application, and these helpers start the
 * services the app queued, poll until the background import is flagged done, and write answers
 * into the database. Helpers that look up a period assume that initDatabase or another import has
 * already run; period returns null for a period that is not stored.
 */
package com.ixtelor.ruankao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.ixtelor.ruankao.model.CategoryItem;
import com.ixtelor.ruankao.model.DbInitModel;
import com.ixtelor.ruankao.model.QuestionItem;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part for the tests: Robolectric creates the Application from the manifest, and
 * these run the services that it asks for and wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    protected static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // Starting a service only records its intent, so each queued one is built and started
            // here. The loop also picks up services that are queued while the others run.
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(cls, intent).create().startCommand(0, 1);
        }
    }

    /** Runs the database service that the app started and waits until the import is done. */
    protected static void initDatabase() throws Exception {
        runStartedServices();
        waitForInitFlag();
    }

    protected static void waitForInitFlag() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LitePal.where("initSuccess == 1").count(DbInitModel.class) == 1;
            }
        });
    }

    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // The import runs on another thread, so this sleeps and idles the main looper in turns for
        // up to 30 seconds and fails the test if the condition never holds. The final idle runs
        // callbacks that were posted just before the condition became true.
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static CategoryItem period(String period) {
        return LitePal.where("period == ?", period).findFirst(CategoryItem.class);
    }

    /** Stores an answer for the period's questions that match the condition on "no". */
    protected static void answer(String period, String noCondition, int userAnswer, int isError) {
        ContentValues values = new ContentValues();
        values.put("userAnswer", userAnswer);
        values.put("isError", isError);
        update(period, noCondition, values);
    }

    /** Writes the values into the period's questions that match the condition on "no". */
    protected static void update(String period, String noCondition, ContentValues values) {
        // The condition is joined raw into the where clause, e.g. "no == 1" gives "categoryitem_id
        // == ? and no == 1". The period must exist, or getId is called on null.
        LitePal.updateAll(QuestionItem.class, values, "categoryitem_id == ? and " + noCondition,
                String.valueOf(period(period).getId()));
    }
}
