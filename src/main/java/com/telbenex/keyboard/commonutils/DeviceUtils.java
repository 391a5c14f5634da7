package com.telbenex.keyboard.commonutils;

/**
 * The device's ids under the names the withdraw and game screens use (DeviceInfo).
 */
public class DeviceUtils {

    public static String getDeviceId() {
        return DeviceInfo.getImei();
    }

    public static String getAndroidId() {
        return DeviceInfo.getAndroidId();
    }
}
