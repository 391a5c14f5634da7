package com.telbenex.keyboard.commonutils;

/**
 * The app's process-wide state (AppGlobals) under the name some callers use.
 */
public class ContextHolder extends AppGlobals {
}
