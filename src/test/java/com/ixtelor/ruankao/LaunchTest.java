/*
 * Tests the welcome screen. It asks for the two permissions, shows a progress bar while the first
 * import runs and then opens MainActivity, and goes straight to MainActivity on later starts. On
 * refusal it opens the settings page and then finishes or carries on, depending on the permissions
 * when the user returns. answerPermissions answers the last request with the same result for both
 * permissions, and awaitMainActivity polls the queue of started activities until MainActivity
 * appears.
 */
package com.ixtelor.ruankao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import com.ixtelor.ruankao.activity.MainActivity;
import com.ixtelor.ruankao.activity.WelcomeActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class LaunchTest extends AppTest {

    /**
     * The order must match the order in which the app requests them, because assertArrayEquals
     * compares by position.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Confirms that the manifest makes WelcomeActivity the launcher before building it.
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
    }

    private static void answerPermissions(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting in the shadow as well makes later checks through ContextCompat agree with
            // the granted result.
            shadowOf(app()).grantPermissions(PERMISSIONS);
        }
        activity.onRequestPermissionsResult(request.requestCode, PERMISSIONS, new int[] {result, result});
    }

    private static void awaitMainActivity() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(app()).getNextStartedActivity();
                // Intents without a component are skipped. Any other activity that was started
                // first is consumed by this call, and the next poll tries again.
                while (next != null && next.getComponent() == null) {
                    next = shadowOf(app()).getNextStartedActivity();
                }
                return next != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
            }
        });
    }

    @Test
    public void firstStartAsksPermissionsWaitsForDatabaseThenOpensMain() throws Exception {
        final Activity welcome = launch();
        answerPermissions(welcome, PackageManager.PERMISSION_GRANTED);
        // Before the import finishes, the welcome screen shows its progress bar.
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_progress_bar).getVisibility());
        initDatabase();
        awaitMainActivity();
        // The polling thread finishes the welcome screen just after it opens the main screen.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return welcome.isFinishing();
            }
        });
    }

    @Test
    public void laterStartGoesThroughSplashToMain() throws Exception {
        // With the import already done and the permissions held, setup alone starts MainActivity
        // and finishes the welcome screen, so no polling is needed.
        initDatabase();
        shadowOf(app()).grantPermissions(PERMISSIONS);
        Activity welcome = launch();
        assertEquals(View.GONE, welcome.findViewById(R.id.rl_progress_bar).getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }

    /** Refuses the permissions; the app then opens its settings page. */
    private static ShadowActivity.IntentForResult refuse(Activity welcome) {
        answerPermissions(welcome, PackageManager.PERMISSION_DENIED);
        ShadowActivity.IntentForResult settings = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app().getPackageName(), settings.intent.getData().toString());
        return settings;
    }

    @Test
    public void refusedPermissionsOpenSettingsAndFinishWhenStillRefused() throws Exception {
        Activity welcome = launch();
        ShadowActivity.IntentForResult settings = refuse(welcome);
        // The app ignores the result code and checks the permissions again; they are still refused
        // here, so the welcome screen finishes.
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void permissionsGrantedInSettingsStartTheApp() throws Exception {
        Activity welcome = launch();
        ShadowActivity.IntentForResult settings = refuse(welcome);
        // Granting before the result comes back stands for the user allowing them in settings, so
        // the same canceled result now starts the import and shows the progress bar.
        shadowOf(app()).grantPermissions(PERMISSIONS);
        shadowOf(welcome).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertFalse(welcome.isFinishing());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.rl_progress_bar).getVisibility());
        initDatabase();
        awaitMainActivity();
    }
}
