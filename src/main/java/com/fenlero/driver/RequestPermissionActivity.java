/*
 * Takes the driver through permission pages one at a time. Each rebuild recomputes which page ids
 * still need attention and shows the first one through PermissionFragment at index 0. Every
 * permission or settings result triggers another rebuild, until the list is empty and the activity
 * finishes. A page drops out when it is granted, when its skip flag is stored, or, for skippable
 * ids, once it has been answered in this run.
 */
package com.fenlero.driver;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.utils.CommonUtilities;
import com.zalnevan.PermissionFragment;
import com.zenvitor.files.GeneralFunctions;
import com.zenvitor.files.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launcher: shows one PermissionFragment page per permission still needed, first one first, and
 * finishes when none is left.
 */
public class RequestPermissionActivity extends AppCompatActivity {

    public ArrayList<Integer> permissions = new ArrayList<>();
    /**
     * The location pages, 5001 and 5006, are absent from this list. They are never marked answered
     * and keep coming back until granted.
     */
    public ArrayList<Integer> canSkipPermissions = new ArrayList<>(Arrays.asList(5002, 5003, 5004, 5005, 5007, 5008, 5009));
    /**
     * Skippable pages answered in this run (denied or back from settings unchanged); they are not
     * stored, so a new start asks again.
     */
    private ArrayList<Integer> answered = new ArrayList<>();
    private GeneralFunctions generalFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_permission);
        generalFunc = MyApp.getInstance().getGeneralFun(this);
        processPermissionRequest();
    }

    private void buildPermissionList() {
        permissions.clear();
        int sdk = Build.VERSION.SDK_INT;
        // The order of the addIfNeeded calls sets the order of the pages.
        addIfNeeded(5001, isGranted(Manifest.permission.ACCESS_FINE_LOCATION));
        if (sdk >= Build.VERSION_CODES.Q) {
            addIfNeeded(5006, isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        }
        // Below M these pages count as granted, so they never show there.
        addIfNeeded(5002, sdk < Build.VERSION_CODES.M || Settings.canDrawOverlays(this));
        addIfNeeded(5003, sdk < Build.VERSION_CODES.M || Settings.System.canWrite(this));
        // Page 5004 counts as granted only when audio recording is granted, plus external storage
        // reading below TIRAMISU.
        addIfNeeded(5004, isGranted(Manifest.permission.RECORD_AUDIO)
                && (sdk >= Build.VERSION_CODES.TIRAMISU || isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)));
        addIfNeeded(5005, isGranted(Manifest.permission.READ_PHONE_STATE));
        // Page 5007 has no runtime permission behind it; it is done once the stored flag reads
        // "Yes".
        addIfNeeded(5007, generalFunc.retrieveValue("ASKED_AUTO_START_PERMISSION").equals("Yes"));
        if (sdk >= Build.VERSION_CODES.S) {
            addIfNeeded(5008, isGranted(Manifest.permission.BLUETOOTH_CONNECT));
        }
        if (sdk >= Build.VERSION_CODES.TIRAMISU) {
            addIfNeeded(5009, isGranted(Manifest.permission.POST_NOTIFICATIONS));
        }
    }

    private void addIfNeeded(int id, boolean granted) {
        boolean skipped = generalFunc.retrieveValue(CommonUtilities.skipPermissionKey(id)).equals("Yes");
        // For example, a denied 5002 is in answered and stays off the list, while a denied 5001 is
        // added again on every rebuild.
        if (!granted && !skipped && !answered.contains(id)) {
            permissions.add(id);
        }
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The page id doubles as the request code, so the result callback gets the id back. The grant
     * itself is checked again by the rebuild rather than read from grantResults.
     */
    public void requestRunTimePermissions(List<String> list, int id) {
        ActivityCompat.requestPermissions(this, list.toArray(new String[0]), id);
    }

    /** Rebuilds the list; position 0 is then always the current page. */
    public void processPermissionRequest() {
        buildPermissionList();
        if (permissions.isEmpty()) {
            finish();
            return;
        }
        // commitNowAllowingStateLoss swaps the page immediately, even after state has been saved,
        // so the fragment shown always matches the rebuilt list.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.permissionContainer, PermissionFragment.Companion.newInstance(0))
                .commitNowAllowingStateLoss();
    }

    private void onPermissionResult(int requestCode) {
        if (canSkipPermissions.contains(requestCode)) {
            answered.add(requestCode);
        }
        processPermissionRequest();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onPermissionResult(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for 5002, 5003 and 5007 drive the flow; other activity results are ignored.
        if (requestCode == 5002 || requestCode == 5003 || requestCode == 5007) {
            onPermissionResult(requestCode);
        }
    }
}
