package com.telbenex.keyboard.view;

/**
 * The app's toasts (ToastUtils) under the name the lucky wheel uses.
 */
public class ToastHelper extends ToastUtils {
}
