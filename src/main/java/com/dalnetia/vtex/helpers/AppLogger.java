/*
 * Logging facade whose methods all have empty bodies, so calls produce no output, although callers
 * still build their message strings.
 */
package com.dalnetia.vtex.helpers;

public class AppLogger {
    public static void info(String tag, String message) {
    }

    public static void debug(String tag, String message) {
    }

    public static void verbose(String tag, String message) {
    }

    public static void warn(String tag, String message, Throwable throwable) {
    }

    public static void error(String tag, String message, Throwable throwable) {
    }
}
