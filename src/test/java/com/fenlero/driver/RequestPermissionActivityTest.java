/*
 * Tests the permission screen, which shows one PermissionFragment page at a time, each identified
 * by a numeric id. The first test walks the pages 5001, 5006, 5004, 5005, 5007, 5008 and 5009 and
 * then sees the screen finish. A fresh start leaves out pages already granted or skipped. The
 * second test shows that a denied 5001 stays on screen, while a denied 5004 moves on without
 * recording a skip, so 5004 returns on the next start. Permissions are granted on the shadow
 * application before results are delivered, because the screen checks the granted state again.
 */
package com.fenlero.driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.view.View;

import com.view.MaterialRippleLayout;
import com.zalnevan.PermissionFragment;
import com.zenvitor.files.MyApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest {

    /**
     * The Robolectric application, also used as the Context for reading stored values.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static RequestPermissionActivity start() {
        return Robolectric.buildActivity(RequestPermissionActivity.class).setup().get();
    }

    private static PermissionFragment page(RequestPermissionActivity act) {
        return (PermissionFragment) act.getSupportFragmentManager().findFragmentById(R.id.permissionContainer);
    }

    private static void clickButton(RequestPermissionActivity act) {
        ((MaterialRippleLayout) page(act).requireView().findViewById(R.id.btn_type2)).getChildView().performClick();
    }

    private static void clickSkip(RequestPermissionActivity act) {
        page(act).requireView().findViewById(R.id.skip).performClick();
    }

    /** Answers the last runtime request as the system would, after the test granted or not. */
    private static void deliverResult(RequestPermissionActivity act, int grant) {
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        // There is one result per requested permission, and all of them get the same value.
        int[] results = new int[req.requestedPermissions.length];
        Arrays.fill(results, grant);
        // Robolectric records the request but never answers it, so the activity's callback is
        // called directly.
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
    }

    private String stored(String key) {
        return MyApp.getInstance().getGeneralFun(app).retrieveValue(key);
    }

    @Test
    public void pagesGoOneByOneAndFinishAfterTheLast() {
        RequestPermissionActivity act = start();
        assertEquals(5001, page(act).getPermissionId());
        // The first page has no skip.
        assertEquals(View.GONE, page(act).requireView().findViewById(R.id.skip).getVisibility());
        clickButton(act);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(act).getLastRequestedPermission().requestedPermissions);
        // Granting these on the shadow application lets the screen's next check find them granted,
        // so it moves on to 5006.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        deliverResult(act, PackageManager.PERMISSION_GRANTED);
        assertEquals(5006, page(act).getPermissionId());

        // Background location and overlays are set up before the click, so after 5006 the flow
        // finds them satisfied and stops next at 5004.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        clickButton(act);
        deliverResult(act, PackageManager.PERMISSION_GRANTED);
        assertEquals(5004, page(act).getPermissionId());
        clickSkip(act);
        // The skip is stored under a key that ends with the page id.
        assertEquals("Yes", stored("SKIPPED_PERMISSION_5004"));
        assertEquals(5005, page(act).getPermissionId());

        // A new start leaves the granted and skipped pages out.
        act = start();
        // The new start begins at 5005, because 5001 and 5006 were granted and 5004 was skipped.
        assertEquals(5005, page(act).getPermissionId());
        clickSkip(act);
        assertEquals(5007, page(act).getPermissionId());
        // Page 5007 starts an activity for result rather than a runtime request, and it stores its
        // flag when the button is pressed.
        clickButton(act);
        assertEquals("Yes", stored("ASKED_AUTO_START_PERMISSION"));
        // Even a cancelled result moves the flow on.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(5008, page(act).getPermissionId());
        clickSkip(act);
        assertEquals(5009, page(act).getPermissionId());
        clickSkip(act);
        // Skipping the last page finishes the screen.
        assertTrue(act.isFinishing());
    }

    @Test
    public void deniedLocationStaysButDeniedMicrophoneMovesOnUnrecorded() {
        RequestPermissionActivity act = start();
        clickButton(act);
        deliverResult(act, PackageManager.PERMISSION_DENIED);
        // The denial keeps the screen on the same page.
        assertEquals(5001, page(act).getPermissionId());

        // Fine location alone, without coarse, is enough to get past 5001 on a fresh start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        act = start();
        assertEquals(5004, page(act).getPermissionId());
        clickButton(act);
        deliverResult(act, PackageManager.PERMISSION_DENIED);
        assertEquals(5005, page(act).getPermissionId());
        // "" means no skip was recorded for 5004.
        assertEquals("", stored("SKIPPED_PERMISSION_5004"));
        // A fresh start returns to 5004, since the denial left no record.
        assertEquals(5004, page(start()).getPermissionId());
    }
}
