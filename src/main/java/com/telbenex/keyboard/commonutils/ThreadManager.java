package com.telbenex.keyboard.commonutils;

/**
 * The app's threads by number (MainHandler) under the name the game screen uses.
 */
public class ThreadManager extends MainHandler {
}
