// Stand-in for Microsoft Clarity (com.microsoft.clarity.Clarity), not served by the registry.
// No-op: there is no session recording here, so initialize() never succeeds (PdaApplication calls it
// at start and from MainActivity.onResume, with a placeholder project id).
package com.microsoft.clarity;

import android.content.Context;

public class Clarity {

    /**
     * @return false: Clarity is not available in this build
     */
    public static boolean initialize(Context context, ClarityConfig config) {
        return false;
    }
}
