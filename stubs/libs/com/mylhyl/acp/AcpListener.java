// Stand-in for the Acp permission library (com.mylhyl.acp.AcpListener), not served by the registry.
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {

    /**
     * All requested permissions are granted
     */
    void onGranted();

    /**
     * @param permissions the permissions that stay denied
     */
    void onDenied(List<String> permissions);
}
