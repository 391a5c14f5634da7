/*
 * A home-screen tab page that is a single TextView. onCreateView inflates it and fills it right
 * away through onTabSelected. Each later selection reads the performance data again and rewrites
 * the text. Intents and extras are accepted but change nothing.
 */
package com.cmcm.keyboard.theme.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.keyboard.theme.R;
import com.cmcm.keyboard.theme.ThemeTabListener;

import panda.keyboard.emoji.performance.PerformanceManager;
import panda.keyboard.emoji.performance.aidl.KeyboardPerformanceData;

/**
 * The home screen's typing tab: the keyboard's typing figures, read again each time the tab is
 * selected.
 */
public class ThemeTypingFragment extends Fragment implements ThemeTabListener {

    /**
     * Null until onCreateView runs; a tab selection before then is ignored.
     */
    private TextView view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (TextView) inflater.inflate(R.layout.home_tab_page, container, false);
        // Fills the text at creation, so the page is not empty before the first tab event.
        onTabSelected();
        return view;
    }

    /** The tab shows the same figures whatever extras it was opened with. */
    public void setExtras(Bundle extras) {
    }

    public void onNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * Intents do not change what the tab shows.
     */
    public void handleIntent(Intent intent) {
    }

    @Override
    public void onTabSelected() {
        if (view == null) {
            return;
        }
        KeyboardPerformanceData data = PerformanceManager.getInstance().getPerformanceData();
        // With no performance data the tab shows the no-data text. Otherwise the tap count is
        // formatted into the taps string under the title.
        view.setText(getString(R.string.home_typing_title) + "\n" + (data == null
                ? getString(R.string.home_typing_no_data) : getString(R.string.home_typing_taps, data.getAllTaps())));
    }

    @Override
    public void onTabUnselected() {
    }
}
