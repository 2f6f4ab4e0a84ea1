// Stand-in for Microsoft Clarity (com.microsoft.clarity.models.ApplicationFramework), not served by
// the registry.
package com.microsoft.clarity.models;

public enum ApplicationFramework {
    /**
     * Only Native is defined in this stub; Clarity's own enum also names cross-platform
     * frameworks.
     */
    Native
}
