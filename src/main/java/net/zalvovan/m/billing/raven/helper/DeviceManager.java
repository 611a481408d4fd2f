/*
 * Gathers device facts for billing requests. getDeviceInfo fills a DeviceInfo from the build
 * model, the OS release and the locale of the current configuration. getLocalIpAddress scans the
 * network interfaces for an IPv4 address.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.Context;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

public class DeviceManager {

    public static DeviceInfo getDeviceInfo(Context context) {
        // A device set to en_US gives language "en" and country "US". A locale with only a
        // language gives an empty country.
        Locale locale = context.getResources().getConfiguration().locale;
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.modelName = Build.MODEL;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.language = locale.getLanguage();
        deviceInfo.country = locale.getCountry();
        return deviceInfo;
    }

    /** The first IPv4 address of this device that is not the loopback, or "". */
    public static String getLocalIpAddress() {
        try {
            // Interfaces and their addresses are tried in the order the system lists them. Any
            // failure during the scan is logged and falls through to the empty result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
