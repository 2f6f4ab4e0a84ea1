// Stand-in for Microsoft Clarity (com.microsoft.clarity.models.LogLevel), not served by the registry.
// Clarity is a no-op here (see Clarity).
package com.microsoft.clarity.models;

public enum LogLevel {
    Info
}
