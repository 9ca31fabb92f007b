/*
 * Runs the runtime permission flow for one activity: check, request, and on refusal send the user
 * to the app's details settings page, then check again when they return. The activity has to
 * forward both onRequestPermissionsResult and onActivityResult here, and setCallback must be
 * called before either result arrives, because both paths call the callback. Request codes 1 and 2
 * keep the two results apart. If the permissions are still refused after the user comes back from
 * settings, the activity is finished.
 */
package com.ixtelor.ruankao.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 申请应用所需的运行时权限；用户拒绝时打开应用的设置页，回来后再检查一次。
 */
public class PermissionHelper {

    private static final int REQUEST_CODE_PERMISSIONS = 1;
    private static final int REQUEST_CODE_SETTINGS = 2;

    // 与 AndroidManifest.xml 中声明的运行时权限一致
    private static final String[] PERMISSIONS = new String[] {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private Activity activity;

    private PermissionCallback callback;

    public interface PermissionCallback {
        void onAllGranted();
    }

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    public boolean hasAllPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public void requestPermissions() {
        ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_PERMISSIONS);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE_PERMISSIONS) {
            return;
        }
        // Starts true only when there are results. An empty array, which Android gives when the
        // request is interrupted, counts as refused and opens settings.
        boolean allGranted = grantResults.length > 0;
        for (int result : grantResults) {
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (allGranted) {
            callback.onAllGranted();
        } else {
            LogToFile.info("PermissionHelper", "Some permissions were refused, so open the settings page.");
            // The package URI points the details page at this app, e.g.
            // "package:com.ixtelor.ruankao".
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
            activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_SETTINGS) {
            return;
        }
        // The result code from settings is ignored and permissions are checked again, so
        // RESULT_CANCELED still starts the app once they have been granted there.
        if (hasAllPermissions()) {
            callback.onAllGranted();
        } else {
            activity.finish();
        }
    }
}
