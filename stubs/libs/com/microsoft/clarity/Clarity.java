// Stand-in for Microsoft Clarity (com.microsoft.clarity.Clarity), not served by the registry.
// No-op: there is no session recording here, so initialize() never succeeds. The app does not call
// it anyway (PdaApplication.clarityState starts true and the project id is a placeholder).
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
