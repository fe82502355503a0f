/*
 * Builds and stores the per-page skip flags. For example, page 5002 maps to the key
 * "SKIPPED_PERMISSION_5002", which is set to the "Yes" that addIfNeeded checks for.
 */
package com.utils;

import com.zenvitor.files.GeneralFunctions;

public class CommonUtilities {

    /** Stored key of a skipped permission page; RequestPermissionActivity reads the same key. */
    public static String skipPermissionKey(int id) {
        return "SKIPPED_PERMISSION_" + id;
    }

    public static void setSkipPermission(GeneralFunctions generalFunc, int id) {
        generalFunc.storeData(skipPermissionKey(id), "Yes");
    }
}
