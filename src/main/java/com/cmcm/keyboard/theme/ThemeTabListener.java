package com.cmcm.keyboard.theme;

/**
 * A home screen tab's fragment that wants to know when its tab is selected or left.
 */
public interface ThemeTabListener {

    void onTabSelected();

    void onTabUnselected();
}
