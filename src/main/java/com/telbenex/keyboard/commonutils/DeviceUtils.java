package com.telbenex.keyboard.commonutils;

/**
 * The device's ids (DeviceInfo) under the name the withdraw and game screens use.
 */
public class DeviceUtils extends DeviceInfo {
}
