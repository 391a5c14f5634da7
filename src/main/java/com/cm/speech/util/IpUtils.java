/*
 * Checks whether a string is a dotted IPv4 address, and answers false for null.
 */
package com.cm.speech.util;

import java.util.regex.Pattern;

public class IpUtils {

    /**
     * Each part matches 0 to 255 with no leading zero, so "256" and "01" fail.
     */
    private static final Pattern ipv4Pattern =
            Pattern.compile("^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    public static boolean isValidIp(String ip) {
        return ip != null && ipv4Pattern.matcher(ip).matches();
    }
}
