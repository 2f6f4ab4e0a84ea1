// Stand-in for the Norbeto PDA system SDK class norbeto.android.sdk.NorbetoPDA (system key and scan
// settings of Norbeto handhelds). This machine is no Norbeto device: the settings are kept here and
// logged, nothing on the system changes.
package norbeto.android.sdk;

import android.content.Context;
import android.util.Log;

public class NorbetoPDA {

    private static final String TAG = "NorbetoPDA";
    private static NorbetoPDA instance;

    private boolean systemScanEnabled = true;
    private boolean homeButtonEnabled = true;
    private boolean menuButtonEnabled = true;

    private NorbetoPDA() {
    }

    public static synchronized NorbetoPDA getInstance(Context context) {
        if (instance == null) {
            instance = new NorbetoPDA();
        }
        return instance;
    }

    public void setSystemScanEnabled(boolean enabled) {
        systemScanEnabled = enabled;
        Log.i(TAG, "system scan enabled=" + systemScanEnabled + " (no Norbeto system service here)");
    }

    public void setHomeButtonEnabled(boolean enabled) {
        homeButtonEnabled = enabled;
        Log.i(TAG, "home button enabled=" + homeButtonEnabled + " (no Norbeto system service here)");
    }

    public void setMenuButtonEnabled(boolean enabled) {
        menuButtonEnabled = enabled;
        Log.i(TAG, "menu button enabled=" + menuButtonEnabled + " (no Norbeto system service here)");
    }
}
