/*
 * Stand-in for the Facebook SDK 3.x Settings; its presence is how the program finds the SDK.
 */
package com.facebook;

public class Settings {
    public static String getSdkVersion() {
        return "3.23.1 (stand-in)";
    }
}
