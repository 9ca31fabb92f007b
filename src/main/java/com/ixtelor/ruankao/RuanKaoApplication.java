/*
 * Starts the app: file logging and Baidu statistics are configured first, then LitePal is
 * initialized and DbInitService is started to build the database. On terminate the app logs and
 * then calls c.a(this).b().
 */
package com.ixtelor.ruankao;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import cds.sdg.sdf.nm.b.c;

import com.baidu.mobstat.StatService;
import com.ixtelor.ruankao.service.DbInitService;
import com.ixtelor.ruankao.util.LogToFile;

import org.litepal.LitePal;

public class RuanKaoApplication extends Application {
    @Override
    public void onCreate() {
        LogToFile.init(this);
        StatService.setDebugOn(false);
        StatService.setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        StatService.setStartType(true);
        StatService.autoTrace(this);
        super.onCreate();
        LitePal.initialize(this); // 数据库初始化，使用的是LitePal框架
        // Runs after LitePal.initialize, so the database library is configured before the service
        // is asked to use it.
        startDbInitService();
    }

    private void startDbInitService() { // 启动Service，在Service中来初始化数据库
        Intent intent = new Intent("com.ixtelor.ruankao.ACTION_DB_INIT");
        // The explicit component sends the intent to DbInitService in this app, whatever the
        // action string says.
        intent.setComponent(new ComponentName(this, DbInitService.class));
        startService(intent);
    }

    @Override
    public void onTerminate() {
        LogToFile.debug("RuanKaoApplication", "App onTerminate");
        super.onTerminate();
        c.a(this).b();
    }
}
