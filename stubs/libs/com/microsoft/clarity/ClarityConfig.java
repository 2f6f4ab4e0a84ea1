// Stand-in for Microsoft Clarity (com.microsoft.clarity.ClarityConfig), not served by the registry:
// the 11-argument configuration the app builds (parameter names follow the app's comments). Clarity
// is a no-op here, so the values are not kept.
package com.microsoft.clarity;

import com.microsoft.clarity.models.ApplicationFramework;
import com.microsoft.clarity.models.LogLevel;

import java.util.List;

public class ClarityConfig {

    public ClarityConfig(String projectId, String userId, LogLevel logLevel, boolean maskSensitiveInfo,
                         boolean enableWebView, List<String> webViewAllowedDomains,
                         ApplicationFramework framework, List<String> networkScreenshotPackages,
                         List<String> webViewScreenshotPackages, boolean networkScreenshotsInReplay,
                         long sessionBreakIdleMillis) {
    }
}
