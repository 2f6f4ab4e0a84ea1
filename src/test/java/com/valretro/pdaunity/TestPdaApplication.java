package com.valretro.pdaunity;

import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.valretro.pdaunity.base.PdaApplication;

import server.BackendServer;

/**
 * The app as the tests run it: the backend stand-in is up, the app's own setting points it at its
 * test hosts (pda_url_type = 0, read once when Common loads) and this device reports the seeded
 * device's serial as its IMEI. Everything else is PdaApplication itself.
 */
public class TestPdaApplication extends PdaApplication {

    public static final String DEVICE_SN = "860123450000001";

    @Override
    public void onCreate() {
        BackendServer.start();
        getSharedPreferences("file_name", MODE_PRIVATE).edit().putInt("pda_url_type", 0).commit();
        shadowOf(getSystemService(TelephonyManager.class)).setImei(DEVICE_SN);
        super.onCreate();
    }
}
