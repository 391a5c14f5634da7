/*
 * Singleton that wires the search panel's tab grid and result list and switches which one is
 * visible. init must run first. It stores the views, reads theme colors, attaches a
 * SearchPanelAdapter in a three-column grid and hides the grid. scheduleShow posts a delayed
 * showPanel on the main handler. showResults (when results are shown), closePanel and reset cancel
 * that pending post, so results take precedence over a show that has not yet run. reset drops the
 * view references, and init must run again before the panel is used.
 */
package panda.keyboard.emoji.search.panel;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.android.inputmethod.keyboard.gif.extend.GLRecyclerView;
import com.android.inputmethod.keyboard.gif.extend.SpanGridLayoutManager;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.smartreply.SmartReplyManager;
import com.android.inputmethod.theme.ThemeAttributes;
import com.android.inputmethod.theme.ThemeManager;
import com.cm.kinfoc.userbehavior.StatsReporter;
import com.cmcm.gl.view.GLView;
import com.telbenex.keyboard.commonutils.MainHandler;

import java.util.List;

import panda.keyboard.emoji.search.SearchController;
import panda.keyboard.emoji.search.widget.SearchPanelView;
import panda.keyboard.emoji.search.widget.SearchResultListView;

/**
 * Auxiliary class to help constructing and controlling search panel views
 */
public final class SearchPanelController {
    private Context context;

    /**
     * Set outside this class; the next showPanel sends one show report and clears it.
     */
    public static boolean showReportPending = false;

    private class ShowPanelRunnable implements Runnable {

        @Override
        public void run() {
            showPanel();
        }
    }

    /**
     * A single runnable is reused so a later scheduleShow, showResults, closePanel or reset can
     * cancel a pending show.
     */
    ShowPanelRunnable showRunnable;

    /**
     * Created eagerly; its fields outlive individual init calls until reset clears them.
     */
    private static final SearchPanelController instance
            = new SearchPanelController();

    public static SearchPanelController getInstance() {
       return instance;
    }

    private SearchPanelController() {
    }

    public static void init(SearchController searchController,
                            GLRecyclerView recyclerView, SearchResultListView resultList,
                            Context context,
                            SearchPanelAdapter.SearchTabListener tabListener) {
        // setupViews must come first, since setupTabs uses the stored context, views and colors.
        instance.setupViews(searchController, recyclerView, resultList, context);
        instance.setupTabs(tabListener);
        instance.hideRecycler();
    }

    private GLRecyclerView recyclerView;
    private SearchResultListView resultList;
    private SearchController searchController;
    private SearchPanelAdapter tabAdapter;
    private SearchController.ResultListAdapter listAdapter;

    private int bgColor;
    private int iconColor;

    private void setupViews(SearchController searchController,
                            GLRecyclerView recyclerView, SearchResultListView resultList,
                            Context context) {
        this.searchController = searchController;
        this.recyclerView = recyclerView;
        this.resultList = resultList;
        this.context = context;

        ThemeAttributes attributes = ThemeManager.getInstance().obtainStyledAttributes(this.context);
        bgColor = attributes.getColor(
                R.styleable.EmojiPalettesView_settingsBgColor, 0xffe8ebf4);
        iconColor =  attributes.getColor(
                R.styleable.EmojiPalettesView_settingsIconColor, 0xff4d5163);

        attributes.recycle();
    }

    private void setupTabs(SearchPanelAdapter.SearchTabListener tabListener) {
        // The adapter is reused across init calls unless reset cleared it, so its tab list and
        // theme flag come from its first construction.
        if (tabAdapter == null) {
            tabAdapter = new SearchPanelAdapter(context);
        }

        tabAdapter.setListener(tabListener);

        if (ThemeManager.getInstance().isDarkTheme()) {
            recyclerView.setBackgroundColor(0xff0f0523);
            resultList.setBackgroundColor(0xff0f0523);
            // The white override also reaches the result list adapter if that adapter is created
            // later.
            iconColor = 0xffffffff;
        } else {
            recyclerView.setBackgroundColor(bgColor);
            resultList.setBackgroundColor(bgColor);
        }

        int leftAndRight =
                context.getResources().getDimensionPixelSize(R.dimen.search_panel_left_and_right);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.search_item_padding);

        recyclerView.setAdapter(tabAdapter);
        recyclerView.setPadding(leftAndRight, padding, leftAndRight, 0);
        // No item animator, so selection rebinds redraw at once without animation.
        recyclerView.setItemAnimator((GLRecyclerView.ItemAnimator) null);
        // The three columns match the width split in SearchPanelAdapter.SearchItemHolder.
        SpanGridLayoutManager layoutManager =
                new SpanGridLayoutManager(context, 3,
                        1, false);
        recyclerView.setLayoutManager(layoutManager);
        // padding on every side gives 2 * padding between neighbouring items, which is what the
        // item width calculation subtracts.
        GLRecyclerView.ItemDecoration gridDecoration = new GLRecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, GLView view,
                                        GLRecyclerView parent, GLRecyclerView.State state) {
                outRect.left = padding;
                outRect.right = padding;
                outRect.top = padding;
                outRect.bottom = padding;
            }
        };
        recyclerView.addItemDecoration(gridDecoration);
    }

    public void showResults(List<String> results) {
        resultList.setVisibility(results == null || results.size() == 0 ? View.GONE : View.VISIBLE);
        resultList.setOrientation(1);
        // Cancelling the pending show and hiding the grid keeps a delayed showPanel from covering
        // the results. Null or empty results change neither.
        if (resultList.getVisibility() == View.VISIBLE) {
            if (showRunnable != null) {
                MainHandler.getHandler(0).removeCallbacks(showRunnable);
            }
            hideRecycler();
        }
        // Created once and given the iconColor current at that moment; later calls only replace
        // the data.
        if (listAdapter == null) {
            listAdapter = searchController.new ResultListAdapter(context, iconColor);
            resultList.setAdapter(listAdapter);
        }
        listAdapter.setData(results);
        listAdapter.notifyDataSetChanged();
    }

    public void scheduleShow() {
        if (showRunnable == null) {
            showRunnable = new ShowPanelRunnable();
        }
        // Removing before posting restarts the 210 ms delay, so repeated calls give one show.
        // Calls at 0 and 100 ms show the panel at 310 ms.
        MainHandler.getHandler(0).removeCallbacks(showRunnable);
        MainHandler.getHandler(0).postDelayed(showRunnable, 210);
    }

    private void showPanel() {
        recyclerView.setVisibility(View.VISIBLE);
        resultList.setVisibility(View.GONE);

        // The tab recorded in SearchPanelView is restored; -1 leaves the adapter's selection
        // unchanged.
        if (SearchPanelView.currentTab >= 0 ) {
            selectTab(SearchPanelView.currentTab);
        }

        if (showReportPending) {
            // A failing report is printed and ignored, and the flag is still cleared, so each
            // setting yields at most one attempt.
            try {
                StatsReporter.report(false, "cminput_search_panel_show", "appname",
                        SmartReplyManager.getInstance().getAppName(), "inputtype",
                        SmartReplyManager.getInstance().getInputType());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            showReportPending = false;
        }
    }

    public void hideRecycler() {
        // These null checks let hiding run before init or after reset.
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void hideAll() {
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
        if (resultList != null) {
            resultList.setVisibility(View.GONE);
        }
    }

    public void selectTab(int index) {
        if (tabAdapter != null) {
            tabAdapter.selectTab(index);
        }
    }

    /**
     * When no adapter exists, this falls back the same way as SearchPanelAdapter.selectTab(-1)
     * with an optional tab on.
     */
    public int getSelectedIndex() {
        if (tabAdapter != null) {
            return tabAdapter.getSelectedIndex();
        }
        if (SearchPanelView.currentTab == -1) {
            return 1;
        } else {
            return SearchPanelView.currentTab;
        }
    }

    /**
     * This cancels a pending show and drops all view and adapter references. Later show or result
     * calls need init to run again first.
     */
    public void reset() {
        if (showRunnable != null) {
            MainHandler.getHandler(0).removeCallbacks(showRunnable);
        }
        if(tabAdapter != null){
            // The listener is detached before the adapter is dropped, so the adapter no longer
            // holds it.
            tabAdapter.setListener(null);
        }
        listAdapter = null;
        searchController = null;
        tabAdapter = null;
        recyclerView = null;
        resultList = null;
        context = null;
    }

    public void closePanel() {
        if (showRunnable != null) {
            MainHandler.getHandler(0).removeCallbacks(showRunnable);
        }
        if (tabAdapter != null) {
            // The selection is cleared, so the next show starts unselected unless SearchPanelView
            // records a tab.
            tabAdapter.clearSelection();
        }

        hideAll();
    }
}
