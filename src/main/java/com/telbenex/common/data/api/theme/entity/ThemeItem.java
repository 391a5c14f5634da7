/*
 * A theme's title and preview images; hasPreviewUrls is false for a null or an empty list.
 */
package com.telbenex.common.data.api.theme.entity;

import java.util.List;

public class ThemeItem {

    public String title;

    public List<String> previewUrls;

    public boolean hasPreviewUrls() {
        return previewUrls != null && !previewUrls.isEmpty();
    }
}
