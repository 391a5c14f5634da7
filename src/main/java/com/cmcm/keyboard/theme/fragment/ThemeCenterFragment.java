package com.cmcm.keyboard.theme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.keyboard.theme.R;
import com.telbenex.common.data.provider.StoreProvider;

/**
 * The home screen's theme center tab.
 */
public class ThemeCenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = (TextView) inflater.inflate(R.layout.home_tab_page, container, false);
        view.setText(R.string.home_theme_center_title);
        return view;
    }

    public void onNewIntent(Intent intent) {
        handleIntent(intent, true);
    }

    public void handleIntent(Intent intent, boolean refresh) {
        if (refresh) {
            refresh();
        }
    }

    public void refresh() {
        StoreProvider.refresh();
    }

    /** The theme center has one page, reported as tab "0". */
    public String getReportTab() {
        return "0";
    }

    public void onSwitchedIn() {
    }

    public void onSwitchedOut() {
    }

    public void onPermissionsResult() {
    }

    /** True when the theme center went back within itself; it has no pages to go back through. */
    public boolean handleBackPressed() {
        return false;
    }
}
