package com.telbenex.common.data.api.theme.entity;

/**
 * The theme server's detail answer for one theme.
 */
public class ThemeDetailHeader {

    public ThemeItem theme;
}
