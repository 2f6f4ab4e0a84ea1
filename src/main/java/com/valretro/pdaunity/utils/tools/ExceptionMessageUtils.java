/*
 * Flattens a throwable and its chain of causes into one space-separated line for logging.
 */
package com.valretro.pdaunity.utils.tools;

/**
 * 异常信息工具
 */
public class ExceptionMessageUtils {

    /**
     * The exception and its stack trace on one line, the frames separated by spaces, so one log
     * line holds the whole trace. Causes follow after "Caused by:". A null gives "".
     */
    public static String errorTrackSpace(Throwable e) {
        if (e == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        Throwable current = e;
        while (current != null) {
            // Only the first throwable has no prefix; each later one in the chain is marked as a
            // cause.
            if (current != e) {
                builder.append(" Caused by: ");
            }
            builder.append(current.toString());
            for (StackTraceElement element : current.getStackTrace()) {
                builder.append(" at ").append(element.toString());
            }
            // The self-cause check ends the walk at a throwable that names itself as its cause;
            // otherwise the chain is followed to its end. Suppressed exceptions are not included.
            current = current.getCause() == current ? null : current.getCause();
        }
        return builder.toString();
    }
}
