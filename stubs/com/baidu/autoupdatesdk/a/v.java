// Stand-in for the update SDK's logger: writes to the Android log.
package com.baidu.autoupdatesdk.a;

import android.util.Log;

public class v {
    public static void b(String message) {
        Log.d("AutoUpdate", String.valueOf(message));
    }
}
