/*
 * Walks the new phone's screens by clicking through real activities and reading each next started
 * activity from the application shadow, then checks PermissionHelper on its own. The first test
 * grants the needed permissions before building the first screen. The second starts with none
 * granted and drives a request, a denial and a re-request through the helper's callback.
 */
package com.ixlalor.changeover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixlalor.backuprestore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shared.foundation.app.helper.PermissionHelper;
import shared.foundation.core.utils.SettingsUtils;

/**
 * The new phone's way to its hotspot screen, and the permission rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class NewPhonePathTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void previousDeviceTileLeadsThroughTheInstallHintToTheHotspotScreen() {
        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        // The select screen is started with the new-phone action intent.
        OPChangeOverSelectPreviousDevice select = Robolectric.buildActivity(OPChangeOverSelectPreviousDevice.class,
                new Intent("com.ixlalor.intent.ACTION_START_NEW_PHONE")).setup().get();
        // Clicking the logo tile goes through the install-hint activity first, whose button then
        // starts the hotspot screen with the boolean device-kind extra set to true.
        select.findViewById(R.id.oneplus_logo_container).performClick();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(OPOnePlusDeviceDownloadActivity.class.getName(), download.getComponent().getClassName());

        OPOnePlusDeviceDownloadActivity hint = Robolectric.buildActivity(OPOnePlusDeviceDownloadActivity.class, download).setup().get();
        hint.findViewById(R.id.btn).performClick();
        Intent hotspot = shadowOf(app).getNextStartedActivity();
        assertEquals(OPChangeOverApActivity.class.getName(), hotspot.getComponent().getClassName());
        assertTrue(hotspot.getBooleanExtra("isOnePlusDevice", false));
    }

    @Test
    public void permissionHelperAsksOnlyForWhatIsMissingAndRemembersAFinalDenial() {
        OPChangeOverSelectPreviousDevice activity = Robolectric.buildActivity(OPChangeOverSelectPreviousDevice.class).setup().get();
        // A one-element array holds the callback's answer because the lambda can only capture
        // effectively final locals.
        boolean[] result = new boolean[1];
        PermissionHelper helper = new PermissionHelper(activity, granted -> result[0] = granted);

        helper.requestPermissions(activity, 3);
        assertTrue(helper.isRequestPending());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // Only missing permissions are asked for: storage write is in the request, camera is not.
        assertFalse(java.util.Arrays.asList(asked).contains(Manifest.permission.CAMERA));

        int[] denied = new int[asked.length];
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        helper.onRequestPermissionsResult(3, asked, denied);
        assertFalse(result[0]);
        assertFalse(helper.isRequestPending());
        // After every permission is refused, the callback reports false, no request stays pending,
        // and the denial is stored so that getStorageState reads 1.
        assertEquals(1, SettingsUtils.getStorageState(activity));

        shadowOf(app).grantPermissions(PermissionHelper.REQUIRED_PERMISSIONS);
        // With everything granted, the same request reports true through the callback without any
        // result call.
        helper.requestPermissions(activity, 3);
        assertTrue(result[0]);
    }
}
