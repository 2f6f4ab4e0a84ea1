/*
 * Forwards messages to the application-wide logger held by PdaApplication. On each call, if that
 * logger is missing it is created with createLog(true); if it is still missing afterwards, the
 * message is dropped.
 */
package com.valretro.pdaunity.utils.tools;

import com.valretro.pdaunity.base.PdaApplication;

public class Log {
    /**
     * Private and never changed in this class, so every call goes through to the logger.
     */
    private static boolean export = true;

    public static void d(String msg) {
        if (export) {
            // The logger is created lazily, so the first call made before setup also performs that
            // setup.
            if (PdaApplication.getInstance().getLogger() == null) {
                PdaApplication.getInstance().createLog(true);
            }
            if (PdaApplication.getInstance().getLogger() != null) {
                PdaApplication.getInstance().getLogger().debug(msg);
            }
        }
    }

    public static void e(String msg) {
        if (export) {
            if (PdaApplication.getInstance().getLogger() == null) {
                PdaApplication.getInstance().createLog(true);
            }
            if (PdaApplication.getInstance().getLogger() != null) {
                PdaApplication.getInstance().getLogger().error(msg);
            }
        }
    }

    /**
     * The tag is ignored and only msg is logged, at error level.
     */
    public static void e(String tag, String msg) {
        if (export) {
            if (PdaApplication.getInstance().getLogger() == null) {
                PdaApplication.getInstance().createLog(true);
            }
            if (PdaApplication.getInstance().getLogger() != null) {
                PdaApplication.getInstance().getLogger().error(msg);
            }
        }
    }

    public static void i(String msg) {
        if (export) {
            if (PdaApplication.getInstance().getLogger() == null) {
                PdaApplication.getInstance().createLog(true);
            }
            if (PdaApplication.getInstance().getLogger() != null) {
                PdaApplication.getInstance().getLogger().info(msg);
            }
        }
    }

    public static void w(String contents) {
        if (export) {
            if (PdaApplication.getInstance().getLogger() == null) {
                PdaApplication.getInstance().createLog(true);
            }
            if (PdaApplication.getInstance().getLogger() != null) {
                PdaApplication.getInstance().getLogger().warn(contents);
            }
        }
    }
}
