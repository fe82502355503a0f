/*
 * Picks the first device-specific auto-start screen that resolves on this device, falling back to
 * the app's own details screen, and starts it. When called from an activity, it starts the screen
 * for result with page id 5007, so RequestPermissionActivity can rebuild its pages. The helper
 * keeps no state beyond its single shared instance.
 */
package com.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the vendor's auto-start settings where the device has them, else this app's details
 * settings.
 */
public class AutoStartHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AutoStartHelper instance;

    /**
     * Listed in the order they are tried; only the first one that resolves is used.
     */
    private static final ComponentName[] AUTO_START_COMPONENTS = {
            new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
            new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
            new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
            new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")
    };

    public static AutoStartHelper getInstance() {
        if (instance == null) {
            instance = new AutoStartHelper();
        }
        return instance;
    }

    public void getAutoStartPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        for (ComponentName component : AUTO_START_COMPONENTS) {
            Intent vendor = new Intent().setComponent(component);
            // A null result means this screen is absent on the device, so the next one is tried.
            if (context.getPackageManager().resolveActivity(vendor, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                intent = vendor;
                break;
            }
        }
        // 5007 is the auto-start page's id; the onboarding activity moves on when this result comes back.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 5007);
        } else {
            // Starting from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, and no result
            // comes back on this path.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
