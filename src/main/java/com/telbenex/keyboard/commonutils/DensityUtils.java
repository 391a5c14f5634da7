package com.telbenex.keyboard.commonutils;

/**
 * dp to pixels (DimenUtils) under the name the lucky wheel uses.
 */
public class DensityUtils extends DimenUtils {
}
