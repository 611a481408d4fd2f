/*
 * Stand-in for KT Olleh Market's text helper (com.kt.olleh.inapp.util.Util).
 */
package com.kt.olleh.inapp.util;

public class Util {
    /** Appends "key=value" on a line of its own. */
    public static void addString(StringBuffer sb, String key, String value) {
        sb.append(key).append('=').append(value).append('\n');
    }
}
