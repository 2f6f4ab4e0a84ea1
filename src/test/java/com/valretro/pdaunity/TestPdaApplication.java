/*
 * Prepares the test process before the real application starts. It starts the backend, writes the
 * URL choice, grants permissions and sets the device identity. Each of these happens before
 * super.onCreate, so the app's own start-up sees them.
 */
package com.valretro.pdaunity;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.valretro.pdaunity.base.PdaApplication;

import org.robolectric.shadows.ShadowBuild;

import server.BackendServer;

/**
 * The app as the tests run it: the backend stand-in is up, the app's own setting points it at its
 * test hosts (pda_url_type = 0, read once when Common loads), the permissions that MainActivity
 * asks for are granted and this device reports the seeded
 * device's serial as its IMEI. Everything else is PdaApplication itself.
 */
public class TestPdaApplication extends PdaApplication {

    /**
     * The IMEI this device reports, so the device check finds a known device.
     */
    public static final String DEVICE_SN = "860123450000001";

    @Override
    public void onCreate() {
        // Started first, so requests made during the app's start-up find the server listening.
        BackendServer.start();
        // commit writes synchronously, so the value is stored before Common is loaded and reads
        // it.
        getSharedPreferences("file_name", MODE_PRIVATE).edit().putInt("pda_url_type", 0).commit();
        try {
            // GET_PERMISSIONS fills requestedPermissions with the manifest's list, so every
            // permission the app declares gets granted.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            shadowOf(this).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            // Its own package always exists here, so this is treated as a broken setup rather than
            // a handled case.
            throw new IllegalStateException(e);
        }
        // A device of unknown make (no brand): the app reads its serial from the IMEI.
        ShadowBuild.setBrand("");
        // Set before super.onCreate, so any identity the app reads during start-up is this one.
        shadowOf(getSystemService(TelephonyManager.class)).setImei(DEVICE_SN);
        super.onCreate();
    }
}
