/*
 * Supplies the search panel's tab grid. The constructor reads theme colors and builds the tab list
 * from a flag string. Binding gives each holder its icon, title, text color and pressed/selected
 * background. A click becomes a selection that is reported to stats and passed to the listener.
 * selectedIndex is the only selection state: onClick, selectTab and clearSelection change it and
 * request a rebind, and bindItem reads it to mark the selected item. The last tab is a placeholder
 * that a click never selects.
 */
package panda.keyboard.emoji.search.panel;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Pair;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.gif.extend.GLRecyclerView;
import com.android.inputmethod.keyboard.gif.ui.BaseViewHolder;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.common.InputTypeUtils;
import com.android.inputmethod.theme.ThemeAttributes;
import com.android.inputmethod.theme.ThemeManager;
import com.cm.kinfoc.userbehavior.StatsReporter;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.GLViewGroup;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.gl.widget.GLTextView;
import com.engine.parser.lib.utils.ScreenUtils;
import com.telbenex.common.annotation.AbTestConfig;

import java.util.ArrayList;

import panda.keyboard.emoji.search.widget.SearchPanelView;

public class SearchPanelAdapter extends GLRecyclerView.Adapter implements GLView.OnClickListener {
    private Context context;
    private boolean isDark;
    /**
     * Theme icon color, defaulting to 0xff4d5163; it tints icons and titles in the light theme and
     * colors the pressed and selected backgrounds in both themes.
     */
    private int iconColor;

    public static class SearchItemHolder extends BaseViewHolder {
        GLImageView icon;
        GLTextView title;

        public SearchItemHolder(int tag, GLViewGroup parent) {
            super(tag, parent);
            Resources resources = itemView.getResources();
            int leftAndRight =
                    resources.getDimensionPixelSize(R.dimen.search_panel_left_and_right);
            int padding = resources.getDimensionPixelSize(R.dimen.search_item_padding);
            // Each item gets decoration padding on both its left and right, so three items use
            // padding * 6. With screen 1080, leftAndRight 20 and padding 10, the width is (1080 -
            // 40 - 60) / 3 = 326 px.
            GLViewGroup.LayoutParams params = itemView.getLayoutParams();
            // three tabs per row
            params.width =
                    (ScreenUtils.getScreenWidth() - leftAndRight * 2 - padding * 6) / 3;
            itemView.setLayoutParams(params);
            icon = ((GLImageView) itemView.findViewById(R.id.tag_image));
            title = ((GLTextView) itemView.findViewById(R.id.tag_text));
        }
    }

    /**
     * type 0 marks the placeholder tab, and key is the value sent as "inlet" in the click report.
     */
    private class SearchTab {
        int titleRes;
        int iconRes;
        int type;
        String key;

        SearchTab(int type, int titleRes, int iconRes, String key) {
            this.titleRes = titleRes;
            this.iconRes = iconRes;
            this.type = type;
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        public int getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }

    private ArrayList<SearchTab> tabs;

    private final Typeface typeface;

    /**
     * -1 means no tab is selected; otherwise it is an index into tabs.
     */
    private int selectedIndex = -1;

    public SearchPanelAdapter(Context context) {
        this.context = context;

        // Read once here, so a theme change after construction is not reflected until a new
        // adapter is built.
        isDark = ThemeManager.getInstance().isDarkTheme();
        ThemeAttributes attributes = ThemeManager.getInstance().obtainStyledAttributes(this.context);

        iconColor =  attributes.getColor(
                R.styleable.EmojiPalettesView_settingsIconColor, 0xff4d5163);
        attributes.recycle();

        typeface = Typeface.createFromAsset(
                context.getAssets(), "fonts/Montserrat-Regular.ttf");

        // each character of the config switches an optional tab on ('1') or off
        String config = AbTestConfig.getSearchTabFlags();

        // Web is always first and the placeholder always last; flag characters 1 to 4 add news,
        // gif, video and image in that order, and character 0 is never read. For "10101" the tabs
        // are web, gif, image, placeholder; for "1" only web and the placeholder.
        tabs = new ArrayList<>();
        tabs.add(new SearchTab(1,
                R.string.search_web, R.drawable.ic_web, "1"));
        if (config.length() > 1 && '1' == config.charAt(1)) {
            tabs.add(new SearchTab(3,
                    R.string.search_news, R.drawable.ic_news, "2"));
        }
        if (config.length() > 2 && '1' == config.charAt(2)) {
            tabs.add(new SearchTab(5,
                    R.string.search_gif, R.drawable.icon_gif, "3"));
        }
        if (config.length() > 3 && '1' == config.charAt(3)) {
            tabs.add(new SearchTab(2,
                    R.string.search_video, R.drawable.ic_video, "4"));
        }
        if (config.length() > 4 && '1' == config.charAt(4)) {
            tabs.add(new SearchTab(4,
                    R.string.search_image, R.drawable.ic_image, "5"));
        }
        // type 0 is the "coming soon" placeholder, always the last tab
        tabs.add(new SearchTab(0,
                R.string.search_coming_soon, R.drawable.ic_coming, "0"));
    }

    /**
     * A new drawable is built on each call. StateListDrawable uses the first state set that
     * matches, so pressed takes precedence over selected. The empty set matches every state and
     * must be added last as the transparent default. Alpha 70 of 255 keeps the pressed tint faint.
     */
    private StateListDrawable createTabBackground() {
        StateListDrawable bg = new StateListDrawable();
        Drawable d = context.getResources().getDrawable(R.drawable.search_pressed_bg);
        d.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
        d.setAlpha(70);
        bg.addState(new int[] { android.R.attr.state_pressed }, d);
        GradientDrawable gd = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.search_selected_bg);
        gd.setStroke(5, iconColor);
        bg.addState(new int[] { android.R.attr.state_selected }, gd);
        bg.addState(new int[] {},
                new ColorDrawable(0));

        return bg;
    }

    @Override
    public void onBindViewHolder(GLRecyclerView.ViewHolder holder, int position) {
        bindItem((SearchItemHolder) holder, position);
    }

    public void bindItem(SearchItemHolder holder, int index) {
        SearchTab tab = tabs.get(index);
        // mutate gives this icon its own drawable state, so the color filter does not change other
        // users of the same resource; in the dark theme the icon keeps its own colors.
        Drawable d = context.getResources().getDrawable(tab.getIconRes()).mutate();
        if (!isDark){
            d.setColorFilter(new com.cmcm.gl.graphics.GLPorterDuffColorFilter(iconColor,
                    PorterDuff.Mode.SRC_IN));
        }
        holder.icon.setBackgroundDrawable(d);

        holder.title.setText(context.getResources().getString(tab.getTitleRes()));
        holder.title.setTypeface(typeface);

        int color = iconColor;

        if (isDark) {
            color = 0xffffffff;
        }

        // The placeholder title uses the same color at alpha 128, roughly half opacity.
        if (tab.getType() == 0) {
            holder.title.setTextColor(Color.argb(
                    128, Color.red(color), Color.green(color), Color.blue(color)));
        } else {
            holder.title.setTextColor(color);
        }

        // The selected flag picks the stroked background from createTabBackground; only the item
        // at selectedIndex gets it.
        holder.itemView.setSelected(selectedIndex == index);
        holder.itemView.setBackground(createTabBackground());

        // The tag carries the bound position, so onClick knows which tab was tapped without asking
        // the recycler.
        Pair pair = new Pair(index, holder);
        holder.itemView.setTag(pair); // store index and holder in tag
        holder.itemView.setOnClickListener(this);
    }

    @Override
    public GLRecyclerView.ViewHolder onCreateViewHolder(GLViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchPanelAdapter.SearchItemHolder createHolder(GLViewGroup parent,
                                                            int viewType) {
        return new SearchPanelAdapter.SearchItemHolder(R.layout.search_panel_tag, parent);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    public interface SearchTabListener {
        void onTabSelected(int index);
    }

    private SearchTabListener listener;

    public void setListener(SearchTabListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(GLView view) {
        final Pair pair = (Pair) view.getTag();
        // A tap on the placeholder changes nothing: no selection, no report, no listener call.
        if ((int) pair.first == tabs.size() - 1) {
            return;
        }
        selectedIndex = (int) pair.first;

        // A full rebind is needed so the old selected item loses its stroke as the new one gains
        // it.
        notifyDataSetChanged();

        if (selectedIndex < tabs.size()) {
            String key = tabs.get(selectedIndex).getKey();
            reportClick(key);
        }

        // setListener must have been given a non-null listener before a tab is clicked.
        listener.onTabSelected(selectedIndex);
    }

    /**
     * Skips silently when no IME or editor is active; otherwise sends the editor's package name,
     * its input type name and the tab key.
     */
    private void reportClick(String key) {
        LatinIME latinIME = KeyboardSwitcher.getInstance().getLatinIME();
        if (latinIME == null) {
            return;
        }
        EditorInfo editorInfo = latinIME.getCurrentInputEditorInfo();
        if (editorInfo == null) {
            return;
        }
        StatsReporter.report(false, "cminput_search_panel_click",
                "appname", editorInfo.packageName, "inputtype",
                InputTypeUtils.getInputTypeName(editorInfo.inputType), "inlet", key);
    }

    /**
     * A value of -1 restores the tab recorded in SearchPanelView. When none was recorded it selects
     * index 1, or the web tab at 0 when the config left no optional tab and index 1 is the
     * placeholder. Other values are used as given, without a range check.
     */
    void selectTab(int pos) {
        if (pos == -1) {
            if (SearchPanelView.currentTab == -1) {
                // With only web and the placeholder (size 2), index 1 would be the unselectable
                // placeholder, so 0 is used.
                pos = tabs.size() > 2 ? 1 : 0;
            } else {
                pos = SearchPanelView.currentTab;
            }
        }
        selectedIndex = pos;
        notifyDataSetChanged();
    }

    int getSelectedIndex() {
        return selectedIndex;
    }

    public void clearSelection() {
        // The old index is kept so that only that item is rebound and drawn without the selected
        // state.
        int selected = selectedIndex;
        selectedIndex = -1;
        notifyItemChanged(selected);
    }
}
