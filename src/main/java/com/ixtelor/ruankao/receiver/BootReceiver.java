/*
 * Reacts to any broadcast it receives, whatever the action, by logging the action and starting the
 * database initialization service.
 */
package com.ixtelor.ruankao.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ixtelor.ruankao.util.LogToFile;
import com.ixtelor.ruankao.service.DbInitService;

public class BootReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        LogToFile.debug("BootReceiver","onReceive : " + intent.getAction());
        Intent serviceIntent = new Intent("com.ixtelor.ruankao.ACTION_DB_INIT");
        // The explicit component sends the intent straight to DbInitService; the action string
        // only labels the request.
        serviceIntent.setComponent(new ComponentName(context, DbInitService.class));
        context.startService(serviceIntent);
    }
}
