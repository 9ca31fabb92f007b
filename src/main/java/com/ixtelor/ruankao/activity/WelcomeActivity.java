/*
 * Launch screen that first makes sure PermissionHelper reports all of its permissions granted,
 * then runs startAppLogic, which calls into a_2 and c and waits for the database to report
 * initialization. If a DbInitModel row with initSuccess 1 already exists, the progress view is
 * hidden and showSplashAd runs with MainActivity.class in its parameters. Otherwise a single
 * background thread polls every second until that row appears, then starts MainActivity and
 * finishes this activity. Permission and activity results are forwarded to PermissionHelper, whose
 * callback is the other route into startAppLogic on API 23 and later. onDestroy stops the polling.
 */
package com.ixtelor.ruankao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cds.sdg.sdf.a_2;
import cds.sdg.sdf.nm.b.b;
import cds.sdg.sdf.nm.b.c;
import cds.sdg.sdf.nm.b.d;

import com.ixtelor.ruankao.R;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.util.PermissionHelper;
import com.ixtelor.ruankao.model.DbInitModel;

import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

public class WelcomeActivity extends Activity {

    /**
     * Holds this activity; every c.a call receives it.
     */
    private Context context;

    private PermissionHelper permissionHelper;

    private View mRlProgressBar;

    /**
     * Passed unchanged as the last argument of the a_2 call in startAppLogic; nothing else reads
     * it.
     */
    private boolean debugEnabled = false;

    /**
     * Created only when the database isn't ready yet, so it stays null on the fast path; hence the
     * null check in onDestroy.
     */
    private ScheduledExecutorService executorService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // These two flags let the window lay out over the whole screen, including the system bar
        // areas.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_welcome);

        permissionHelper = new PermissionHelper(this);
        // The callback is set before any request is made, so a later grant can still reach
        // startAppLogic.
        permissionHelper.setCallback(new PermissionHelper.PermissionCallback() {
            @Override
            public void onAllGranted() {
                LogToFile.info("WelcomeActivity", "All of requested permissions has been granted, so run app logic.");
                startAppLogic();
            }
        });
        // Below API 23 permissions are granted at install time, so no runtime request is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            LogToFile.debug("WelcomeActivity", "The api level of system is lower than 23, so run app logic directly.");
            startAppLogic();
        } else {
            if (permissionHelper.hasAllPermissions()) {
                LogToFile.debug("WelcomeActivity", "All of requested permissions has been granted, so run app logic directly.");
                startAppLogic();
            } else {
                LogToFile.info("WelcomeActivity", "Some of requested permissions hasn't been granted, so apply permissions first.");
                permissionHelper.requestPermissions();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionHelper receives the raw results and decides whether onAllGranted fires.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void startAppLogic() {
        a_2.a(this).a("YOUR_APP_ID", "YOUR_APP_SECRET", debugEnabled);
        requestInterstitialAd();
        waitForDbInit();
    }


    /**
     * 请求插屏广告
     */
    private void requestInterstitialAd() {
        c.a(context).a(new d() {
            @Override
            public void a() {
                LogToFile.debug("WelcomeActivity", "请求插屏广告成功");
            }

            @Override
            public void a(int errorCode) {
                LogToFile.debug("WelcomeActivity", "请求插屏广告失败，errorCode: " + errorCode);
            }
        });
    }

    /**
     * 展示开屏广告
     */
    private void showSplashAd() {
        RelativeLayout container = findViewById(R.id.rl_splash);

        cds.sdg.sdf.nm.b.a_2 splashParams = new cds.sdg.sdf.nm.b.a_2();
        splashParams.a(MainActivity.class);
        splashParams.a(container);
        c.a(context).a(context, splashParams, new b() {
            @Override
            public void a() {
                LogToFile.debug("WelcomeActivity", "开屏展示成功");
            }

            @Override
            public void a(int errorCode) {
                LogToFile.debug("WelcomeActivity", "开屏展示失败" + errorCode);
                // Codes 0 to 4 each get their own log line; any other code is logged as a raw
                // number.
                switch (errorCode) {
                    case 0:
                        LogToFile.debug("WelcomeActivity", "网络异常");
                        break;
                    case 1:
                        LogToFile.debug("WelcomeActivity", "暂无开屏广告");
                        break;
                    case 2:
                        LogToFile.debug("WelcomeActivity", "开屏资源还没准备好");
                        break;
                    case 3:
                        LogToFile.debug("WelcomeActivity", "开屏展示间隔限制");
                        break;
                    case 4:
                        LogToFile.debug("WelcomeActivity", "开屏控件处在不可见状态");
                        break;
                    default:
                        LogToFile.debug("WelcomeActivity", "errorCode: " + errorCode);
                        break;
                }
            }

            @Override
            public void b() {
                LogToFile.debug("WelcomeActivity", "开屏被关闭");
            }

            @Override
            public void a(boolean isWebView) {
                LogToFile.debug("WelcomeActivity", "开屏被点击");
                LogToFile.debug("WelcomeActivity", "是否是网页广告？" + (isWebView ? "是" : "不是"));
            }
        });
    }


    private void waitForDbInit() {
        // findFirst returns null while no row has initSuccess 1, which sends control to the
        // polling branch.
        DbInitModel initModel = LitePal.where("initSuccess == 1").findFirst(DbInitModel.class);
        mRlProgressBar = findViewById(R.id.rl_progress_bar);
        if (initModel != null && initModel.getInitSuccess() == 1) {
            mRlProgressBar.setVisibility(View.GONE);
            // This branch neither starts MainActivity nor finishes itself; its only reference to
            // MainActivity is the class placed in splashParams.
            showSplashAd();
        } else {
            LogToFile.debug("WelcomeActivity", "showLoadingView");
            mRlProgressBar.setVisibility(View.VISIBLE);
            executorService = Executors.newScheduledThreadPool(1);
            // The task runs on the executor's thread, not the UI thread: first after 1 second and
            // then once a second, each time repeating the same query as above, and it calls
            // startActivity and finish from there.
            executorService.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    DbInitModel initModel = LitePal.where("initSuccess == 1").findFirst(DbInitModel.class);
                    Log.d("WelcomeActivity", "WelcomeActivity initModel = " + initModel);
                    if (initModel != null && initModel.getInitSuccess() == 1) {
                        Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                        startActivity(intent);
                        WelcomeActivity.this.finish();
                        Log.d("WelcomeActivity", "WelcomeActivity finish");
                        // Without this shutdown the fixed-rate task would keep running and start
                        // MainActivity again every second.
                        executorService.shutdown();
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        c.a(context).a();
        c.a(context).b();
        // Stops the polling when the user leaves before the database is ready.
        if (executorService != null) {
            executorService.shutdownNow();
        }
    }
}
