/*
 * Settings tab of the home screen: one inflated TextView that shows the settings title.
 */
package com.android.inputmethod.latin.settings.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.inputmethod.latin.R;

/**
 * The home screen's settings tab.
 */
public class HomeSettingsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view. The layout's
        // root must be a TextView, or the cast fails.
        TextView view = (TextView) inflater.inflate(R.layout.home_tab_page, container, false);
        view.setText(R.string.home_settings_title);
        return view;
    }
}
