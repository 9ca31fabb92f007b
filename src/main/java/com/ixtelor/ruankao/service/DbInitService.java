/*
 * Background service that prepares the app database through DatabaseInitUtil. Each start command
 * looks for a stored DbInitModel row marked 1: if one exists it updates the existing data,
 * otherwise it runs a full initialization. A LitePal listener registered in onCreate also starts a
 * full initialization when LitePal creates the database. The shared initStarted flag means only
 * the first of these calls in a service instance does any work.
 */
package com.ixtelor.ruankao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixtelor.ruankao.util.DatabaseInitUtil;
import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.model.DbInitModel;

import org.litepal.LitePal;
import org.litepal.tablemanager.callback.DatabaseListener;

public class DbInitService extends Service {
    /**
     * Set by whichever of initDb or updateDb runs first, so later start commands to the same
     * instance do nothing until the service is recreated.
     */
    private boolean initStarted = false;


    @Override
    public void onCreate(){
        super.onCreate();

        LitePal.registerDatabaseListener(new DatabaseListener() {
            @Override
            public void onCreate() {
                LogToFile.debug("DbInitService","LitePad DB oncreate");
                initDb();
            }

            @Override
            public void onUpgrade(int oldVersion, int newVersion) {
                LogToFile.debug("DbInitService","LitePad DB onUpgrade");
            }
        });


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //要检查DB是否初始化成功，如果是则不再初始化，否则要重新初始化
        DbInitModel dbInitModel = LitePal.where("initSuccess == 1").findFirst(DbInitModel.class);
        LogToFile.debug("DbInitService","start dbInitModel = " + dbInitModel);
        if(dbInitModel != null && dbInitModel.getInitSuccess()==1){
            //不需要初始化，只做更新
            updateDb();
        } else {
            LogToFile.debug("DbInitService","start init db");
            initDb();
        }

        // With START_NOT_STICKY, the system does not recreate the service after its process is
        // killed unless a new start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private void initDb() {
        if (initStarted) {
            return;
        }
        initStarted = true;

        LogToFile.debug("DbInitService","initDbData start");

        DatabaseInitUtil initUtil = new DatabaseInitUtil(getApplicationContext());
        initUtil.initDatabase();

    }

    private void updateDb() {
        if (initStarted) {
            return;
        }
        initStarted = true;

        LogToFile.debug("DbInitService","updateDb start");

        DatabaseInitUtil updateUtil = new DatabaseInitUtil(getApplicationContext());
        updateUtil.updateDatabase();
    }
}
