package com.telbenex.keyboard.commonutils;

/**
 * The app's threads by number (MainHandler) under the name the home screen uses.
 */
public class ThreadUtils extends MainHandler {
}
