/*
 * Holds logging entry points whose bodies are all empty, so every call to them does nothing, plus
 * digitChar and isControl helpers with the same bodies as those in FileUtil.
 */
package com.dalleria.mvaccine.crypto;

/**
 * Debug logging hooks; the logging methods have empty bodies.
 */
public final class DebugLog {

    public static void logEvent(String tag, String message) {
    }

    public static void logMessage(String message) {
    }

    public static void logMessageWithTag(String tag, String message) {
    }

    public static void logTrace(String message) {
    }

    public static void logDetail(String tag, String message) {
    }

    public static void logBytes(byte[] data) {
    }

    public static void logBytes(String tag, byte[] data) {
    }

    public static void logBytes(String tag, byte[] data, int offset, int length) {
    }

    /**
     * Returns '0' to '9' for values below 10, then 'a' to 'z', since 'W' plus 10 is 'a'; a value
     * or base out of range gives the NUL char.
     */
    public static char digitChar(int value, int base) {
        if (value >= base || value < 0 || base < 2 || base > 36) {
            return (char) 0;
        }
        return (char) (value < 10 ? '0' + value : 'W' + value);
    }

    public static boolean isControl(char c) {
        return c <= 159 && (c <= 31 || c >= 127);
    }
}
