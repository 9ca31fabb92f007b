// Stand-in for the update SDK's update check, which can't be had here: with no update
// server, the installed version is always the newest.
package com.baidu.autoupdatesdk;

import android.content.Context;

import com.baidu.autoupdatesdk.a.v;
import com.baidu.autoupdatesdk.a.x;

public class b {
    /** Checks for a newer release; none can be found, so reports no update, then completion. */
    public static void a(Context context, e listener) {
        x.a_2 info = new x(context, context.getPackageName()).a().a;
        v.b("Installed " + info.b + " (" + info.c + "); no update server, no newer release");
        listener.a();
        listener.b();
    }
}
