// Stand-in for Microsoft Clarity (com.microsoft.clarity.models.LogLevel), not served by the registry.
// The app never initialises Clarity (placeholder project id, clarityState starts true).
package com.microsoft.clarity.models;

public enum LogLevel {
    /**
     * Only Info exists in this stub; Clarity's LogLevel has other levels too.
     */
    Info
}
