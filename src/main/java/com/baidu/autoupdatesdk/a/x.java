/*
 * Looks up one installed package, named by b, through the PackageManager of Context c, and copies
 * its details into the public a_2 record a. The details are version name, version code, APK source
 * path and whether it is installed on internal storage. a() returns the same instance so it can be
 * chained. If the package is not found, the fields not yet set keep their defaults.
 */
package com.baidu.autoupdatesdk.a;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

public class x {
    private Context c;
    private String b;
    public a_2 a = new a_2();

    public x(Context c, String b) {
        this.c = c;
        this.b = b;
    }

    public x a() {
        try {
            PackageManager packageManager = this.c.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.b, 0);
            this.a.a = this.b;
            this.a.b = packageInfo.versionName;
            this.a.c = packageInfo.versionCode;
            this.a.e = packageInfo.applicationInfo.sourceDir;
            // Before FROYO there is no external-storage flag, so the APK path is compared with the
            // external storage directory instead; d is true only for an internal install.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                if (packageInfo.applicationInfo.sourceDir.startsWith(Environment.getExternalStorageDirectory().getPath())) {
                    this.a.d = false;
                } else {
                    this.a.d = true;
                }
            } else {
                this.a.d = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0;
            }
        } catch (PackageManager.NameNotFoundException e) {
            v.b(e.getMessage());
        }

        return this;
    }

    /**
     * The defaults "unknown", 0, true and "" are what a caller sees for any field a() did not
     * reach.
     */
    public static class a_2 {
        public String a = "unknown";
        public String b = "unknown";
        public int c = 0;
        public boolean d = true;
        public String e = "";
    }
}
