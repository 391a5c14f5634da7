/*
 * Builds the keyboard's search results panel: a collapsing app bar with a back button and search
 * field, a tab strip, and a pager with one page per SearchContent. The constructor inflates the
 * layout and themes it from the suggestion strip colors. init must run before any tab selection:
 * it wires the SearchController, the touch and back handlers and the bouncing guide arrow, then
 * builds the tabs from an A/B switch string. selectTab and PageChangeListener both move the static
 * currentTab, calling onUnselected on the old content and onSelected on the new, and both report
 * the index to SearchPanelController. release undoes init.
 */
package panda.keyboard.emoji.search.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.inputmethod.keyboard.ThemeDrawables;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.R;
import com.android.inputmethod.latin.suggestions.NativeEditText;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.theme.ThemeManager;
import com.telbenex.common.annotation.AbTestConfig;
import com.telbenex.keyboard.commonutils.DensityUtils;
import com.telbenex.keyboard.commonutils.Logger;
import com.telbenex.keyboard.commonutils.preference.AppPreferences;
import com.telbenex.keyboard.commonutils.preference.AppSettings;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import panda.keyboard.emoji.cards.CardsControl;
import panda.keyboard.emoji.cards.CardsDefine;
import panda.keyboard.emoji.cards.view.CardsViewNative;
import panda.keyboard.emoji.search.SearchController;
import panda.keyboard.emoji.search.content.SearchContent;
import panda.keyboard.emoji.search.content.SearchGifContent;
import panda.keyboard.emoji.search.content.SearchImageContent;
import panda.keyboard.emoji.search.content.SearchResultPage;
import panda.keyboard.emoji.search.panel.SearchPanelController;
import panda.keyboard.emoji.search.widget.indicator.ColorGradient;
import panda.keyboard.emoji.search.widget.indicator.Indicator;
import panda.keyboard.emoji.search.widget.indicator.ScrollBar;
import panda.keyboard.emoji.search.widget.indicator.ScrollIndicatorLayout;

public class SearchPanelView extends CoordinatorLayout {
    /**
     * Loops the guide arrow: each run starts a 1000 ms bounce (500 ms up, 500 ms down) and reposts
     * itself 1000 ms later, so the bounce repeats until the callbacks are removed in init or
     * release.
     */
    private class BounceRunnable implements Runnable {

        @Override
        public void run() {
            startArrowAnimation();
            arrowUp.postDelayed(this, 1000);
        }
    }
    /**
     * Created lazily in init and reused, so removeCallbacks always targets the same instance that
     * was posted.
     */
    private BounceRunnable bounceRunnable;
    private AppBarLayout appBarLayout;
    private ScrollIndicatorLayout tabIndicator;
    private ImageView backButton;
    private LinearLayout searchBarContainer;
    private final LinearLayout searchContainer;
    private NativeEditText searchEditText;
    /**
     * 要显示的viewpager
     */
    private NestedScrollViewPager viewPager;
    /**
     * Read once from SuggestionStripView at construction; tints the icons, the scroll bar and the
     * checked tab text.
     */
    private final int mainColor;
    /**
     * Made fully opaque on non-transparent themes and never left at zero alpha; see the
     * constructor.
     */
    private int backgroundColor;
    /**
     * Pager position, tab-strip position and currentTab all index this list, in the order initTabs
     * adds the tabs.
     */
    private ArrayList<SearchTab> searchTabs = new ArrayList<>();
    private LatinIME latinIme;
    private ImageView arrowUp;
    private SearchController searchController;
    /**
     * Static, so every instance shares it; -1 means no tab has been selected yet.
     */
    public static int currentTab = -1;
    /**
     * Gates the onSelected call in selectTab: it is false at start and after release, set to true
     * by the first load, and reset only when the same tab is selected again.
     */
    private AtomicBoolean pendingLoad = new AtomicBoolean(false);
    /**
     * Sticky: it changes only when a bundle carries the "toNewsPage" key, and while it is true
     * every bundle passed to selectTab is emptied.
     */
    private AtomicBoolean toNewsPage = new AtomicBoolean(false);
    /**
     * Kept as one instance so initTabs can remove it before adding it, and repeated init calls
     * never register it twice.
     */
    private SearchPanelView.PageChangeListener pageChangeListener;

    public SearchPanelView(Context context) {
        this(context, null);
    }

    public SearchPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchPanelView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Adds the layout's views as children; every findViewById below depends on this running
        // first.
        inflate(getContext(), R.layout.search_result_layout, this);

        // The empty area above the panel acts like the back button; searchController is still null
        // before init, so a tap there does nothing until then.
        findViewById(R.id.space_holder).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchController != null && searchController.getBackClickListener() != null) {
                    searchController.getBackClickListener().onClick(searchController.getBackView());
                }
            }
        });
        appBarLayout = ((AppBarLayout) findViewById(R.id.app_bar_layout));
        tabIndicator = ((ScrollIndicatorLayout) findViewById(R.id.search_bottom_tab_host));

        backButton = ((ImageView) findViewById(R.id.search_back_button));
        searchBarContainer = ((LinearLayout) findViewById(R.id.search_bar_container));
        searchContainer = ((LinearLayout) findViewById(R.id.search_container_view));
        searchEditText = ((NativeEditText) findViewById(R.id.search_edit_text));

        viewPager = ((NestedScrollViewPager) findViewById(R.id.view_pager));
        // With at most five tabs, a limit of 4 on each side keeps every page alive, so createView
        // is not called again when swiping between tabs.
        viewPager.setOffscreenPageLimit(4);
        mainColor = SuggestionStripView.textColor;

        backgroundColor = SuggestionStripView.backgroundColor;

        arrowUp = ((ImageView) findViewById(R.id.arrow_upward));
        if(AppSettings.getInstance().isSearchArrowGuideEnabled())
            arrowUp.setVisibility(VISIBLE);
        else
            arrowUp.setVisibility(GONE);
        final String themeName = AppPreferences.getInstance().getString("key_current_theme", "");
        tabIndicator.setScrollBar(new SearchPanelView.ColorBarScrollBar(getContext(), mainColor,
                DensityUtils.dpToPx(2.0F)));
        int textColorChecked = mainColor;
        // Unchecked tab text defaults to mainColor at half alpha; the THEME_DEFAULT2 theme swaps
        // in two fixed colors instead.
        int textColorUnchecked = com.telbenex.keyboard.ColorUtils.applyAlpha(mainColor, 0.5F);
        if (!TextUtils.isEmpty(themeName) && "THEME_DEFAULT2".equalsIgnoreCase(themeName))
        {
            textColorUnchecked = Color.parseColor("#FF8492A7");
            textColorChecked = Color.WHITE;
        }
        // Both sizes are 15, so the size delta is zero and only the text color moves during a tab
        // transition.
        tabIndicator.setOnTransitionListener(new TabTransitionListener(
                15, 15, textColorChecked, textColorUnchecked));
        // On a non-transparent theme the alpha is forced to 255. The next check only affects
        // transparent themes: for example, 0x00112233 becomes 0xCC112233 (alpha 204), so the panel
        // never becomes invisible.
        if (!ThemeManager.getInstance().isTransparentTheme()) {
            backgroundColor = Color.argb(255, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));
        }
        if (Color.alpha(backgroundColor) <= 0) { //防止皮肤透明度为0
            backgroundColor = Color.argb(204, Color.red(backgroundColor),
                    Color.green(backgroundColor), Color.blue(backgroundColor));
        }

        // The root stays transparent; only the pager, the search bar and the tab strip get the
        // theme background.
        ViewCompat.setBackground(this, new ColorDrawable(0));
        ViewCompat.setBackground(viewPager, new ColorDrawable(backgroundColor));
        ViewCompat.setBackground(searchBarContainer, new ColorDrawable(backgroundColor));
        ViewCompat.setBackground(tabIndicator, new ColorDrawable(backgroundColor));
        searchEditText.setIconColorForEditText(mainColor);
        searchEditText.setClearIconVisible(false);
        arrowUp.setImageDrawable(ThemeDrawables.getTintedDrawable(getContext().getResources(),
                R.drawable.icon_search_arrow_upward, com.telbenex.keyboard.ColorUtils.applyAlpha(mainColor, 1.0f)));

        // For search container background
        Drawable searchBgSrc = ThemeDrawables.getTintedDrawable(getContext().getResources(),
                R.drawable.search_bar_bg,
                com.telbenex.keyboard.ColorUtils.applyAlpha(mainColor, 0.1f));
        // LayerDrawable draws its layers in array order, so this near-opaque background copy sits
        // underneath and the 10% mainColor tint sits on top of it.
        Drawable searchBgDst = ThemeDrawables.getTintedDrawable(getContext().getResources(),
                R.drawable.search_bar_bg,
                com.telbenex.keyboard.ColorUtils.applyAlpha(backgroundColor, 0.95f));

        backButton.setImageDrawable(ThemeDrawables.getTintedDrawable(getContext().getResources(), R.drawable.icon_back_normal, mainColor));
        LayerDrawable searchBgDrawable = new LayerDrawable(new Drawable[]{searchBgDst, searchBgSrc});
        // View.setBackground exists from API 16; older devices need the deprecated setter.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            searchContainer.setBackground(searchBgDrawable);
        } else {
            searchContainer.setBackgroundDrawable(searchBgDrawable);
        }

        ViewCompat.setBackground(searchBarContainer, new ColorDrawable(backgroundColor));

        // Publishes the theme colors through static fields so that card views created later use
        // the same palette.
        CardsViewNative.mainColor = mainColor;
        CardsViewNative.backgroundColor = backgroundColor;

        pageChangeListener = new PageChangeListener();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Posted to the view's message queue, so the tab and content checks run at delivery time
     * rather than at call time. Only an active SearchResultPage receives the card; GIF and image
     * tabs drop it.
     */
    public void sendCard(final CardsDefine.Card card) {
        this.post(new Runnable() {
            @Override
            public void run() {
                if (searchTabs == null || currentTab < 0 || currentTab >= (searchTabs.size())) {
                    return;
                }
                SearchTab tab = searchTabs.get(currentTab);
                if (tab == null) {
                    return;
                }
                SearchContent content = tab.getContent();
                if (content != null && content.isActive()) {
                    if (content instanceof SearchResultPage) {
                        SearchResultPage resultPage = (SearchResultPage) content;
                        resultPage.getCardView().addCard(card);
                    }
                }
            }
        });
    }

    /**
     * An empty word keeps the field's current text instead of clearing it. For example, if the
     * field shows "cat" and word is null, "cat" is written back with the cursor at 3. Otherwise
     * the cursor goes to the end of the new word.
     */
    public void setEditTextContent(String word) {
        if (searchEditText != null) {
            if (!TextUtils.isEmpty(searchEditText.getText())){
                if(TextUtils.isEmpty(word)) {
                    word = searchEditText.getText().toString();
                }
            }
            searchEditText.setText(word);
            searchEditText.setSelection(TextUtils.isEmpty(word)? 0 : word.length() );
        }
    }

    public String getEditTextContent() {
        if (searchEditText != null && searchEditText.getText() != null) {
            return searchEditText.getText().toString();
        }
        return "";
    }


    /**
     * 类似web,news,image等
     */
    private void initTabs(CardsControl.CardsCallback callback){
        // The first character is never read, so the web tab is always added when the string is
        // non-empty; characters 1 to 4 enable news, GIF, video and image when they equal '1'. For
        // example, "10101" gives web, GIF, image at positions 0, 1, 2. An empty string adds no
        // tabs and sets no adapters.
        String tabs = AbTestConfig.getSearchTabSwitches();
        if (TextUtils.isEmpty(tabs) || tabs.length() <= 0) {
            return;
        }

        // The list is replaced; tab positions follow the order of the add calls, so the content
        // ids "1" to "5" match positions only when every tab is enabled.
        searchTabs = new ArrayList<>();
        //外链
        searchTabs.add(new SearchTab(new SearchResultPage(latinIme, "1", callback, 1),
                getResources().getString(R.string.search_result_tab_web)));

        if (tabs.length() > 1 && '1' == tabs.charAt(1)) {
            //新闻
            searchTabs.add(new SearchTab(new SearchResultPage(latinIme, "2", callback, 2),
                    getResources().getString(R.string.search_result_tab_news)));
        }

        if (tabs.length() > 2 && '1' == tabs.charAt(2)) {
            //gif
            searchTabs.add(new SearchTab(new SearchGifContent(latinIme, "3", callback),
                    getResources().getString(R.string.search_result_tab_gif)));
        }

        if (tabs.length() > 3 && '1' == tabs.charAt(3)) {
            //视频
            searchTabs.add(new SearchTab(new SearchResultPage(latinIme, "4", callback, 4),
                    getResources().getString(R.string.search_result_tab_video)));
        }

        if (tabs.length() > 4 && '1' == tabs.charAt(4)) {
            //图片
            searchTabs.add(new SearchTab(new SearchImageContent(latinIme, "5", callback),
                    getResources().getString(R.string.search_result_tab_image)));
        }

        // The strip adapter and the pager adapter both read searchTabs, so their counts stay
        // equal.
        tabIndicator.setAdapter(new SearchPanelView.TabAdapter(getContext()));
        if (viewPager != null) {
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return searchTabs == null || searchTabs.size() <= 0 ? 0 : searchTabs.size();
                }

                @NonNull @Override
                public Object instantiateItem(@NonNull ViewGroup container, int position) {
                    Object ret = null;
                    SearchTab tab = searchTabs.get(position);

                    if (tab != null) {
                        View view = tab.getContent().createView((Bundle) viewPager.getTag());

                        if (view != null) {
                            if (view.getParent() instanceof ViewGroup) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }

                            container.addView(view);

                            ret = view;
                        }
                    }

                    return ret;
                }

                @Override
                public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                    if (object instanceof View) {
                        container.removeView((View) object);
                    }
                }

                @Override
                public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                    return view == object;
                }
            });
            // Removing before adding keeps a single registration when init runs more than once.
            viewPager.removeOnPageChangeListener(pageChangeListener);

            viewPager.addOnPageChangeListener(pageChangeListener);
        }
    }

    public void setOnTabItemClickListener(final AdapterView.OnItemClickListener listener) {
        // Adapts the strip's selection callback to an AdapterView listener, passing a null parent
        // and an id of 0.
        tabIndicator.setOnItemSelectListener(new Indicator.ItemSelectListener() {
            @Override
            public void onItemSelected(View v, int position, int itemCount) {
                if (listener != null) {
                    listener.onItemClick(null, v, position, 0);
                }
            }
        });
    }

    public void setCurrentItem(int position) {
        // Bundle.EMPTY is never merged into content arguments, because the check below compares
        // the reference.
        selectTab(position, Bundle.EMPTY);
    }

    public void selectTab(int position, Bundle bundle) {
        // Re-selecting the current tab re-arms pendingLoad, so its content gets onSelected again.
        if (currentTab == position) {
            pendingLoad.set(false);
        }

        // The flag is updated only when the key is present; otherwise it keeps its last value.
        if (bundle != null && bundle.containsKey("toNewsPage")) {
            toNewsPage.set(bundle.getBoolean("toNewsPage"));
        }

        // While toNewsPage is set the bundle is emptied, so neither a "word" nor any arguments
        // pass through it; a failure to clear is ignored.
        if (bundle != null && toNewsPage.get()) {
            try {
                bundle.clear();
            } catch (Exception ignored) {
            }
        }

        // Runs only for a position inside the list: it unselects the old content and merges the
        // incoming bundle into the new content's arguments. currentTab below is still set even
        // when the position is out of range.
        if (searchTabs != null && searchTabs.size() > position) {
            if (currentTab >= 0 && currentTab < searchTabs.size()) {
                SearchContent oldContent = searchTabs.get(currentTab).getContent();

                if (oldContent != null) {
                    oldContent.onUnselected();
                }
            }

            // 保存搜索词
            SearchContent content = null;

            try {
                content = searchTabs.get(position).getContent();
            } catch (Exception ignored) {
            }

            Bundle contentBundle = content != null ? content.getArguments() : null;

            if (contentBundle != null) {
                if (bundle != null && bundle != Bundle.EMPTY) {
                    contentBundle.putAll(bundle);
                }
            }
        }

        currentTab = position;
        tabIndicator.setCurrentItem(position);

        if (bundle != null && bundle.containsKey("word")) {
            setEditTextContent(bundle.getString("word"));
        }

        if (viewPager != null) {
            // The tag hands the bundle to instantiateItem for pages created after this point.
            viewPager.setTag(bundle);
            // When the page changes, the pager also calls PageChangeListener.onPageSelected, which
            // sends onSelected a bundle holding only the current field text.
            viewPager.setCurrentItem(currentTab);
        }

        // compareAndSet succeeds only while pendingLoad is false. Example: selectTab(0) first
        // loads tab 0; selectTab(2) then skips this block and leaves loading to the pager
        // listener; a second selectTab(2) resets the flag at the top and loads with the given
        // bundle.
        if (pendingLoad.compareAndSet(false, true) && searchTabs != null && searchTabs.size() > currentTab) {
            SearchContent content = null;

            try {
                content = searchTabs.get(currentTab).getContent();
            } catch (Exception ignored) {

            }

            if (content != null) {
                content.onSelected(bundle);
            }
        }

        SearchPanelController.getInstance().selectTab(currentTab);
    }

    /**
     * 当前的tab页是否处理返回
     */
    public boolean isCurrentTabHandlingBack() {
        if (currentTab >= 0 && currentTab < searchTabs.size()) {
            SearchTab tab = searchTabs.get(currentTab);

            if (tab != null && tab.getContent() != null && tab.getContent().isActive()) {
                return tab.getContent().handleBack();
            }
        }

        return false;
    }

    /**
     * latinIme must be non-null because it is dereferenced at once. The tabs are built last, after
     * the controller and the handlers are wired.
     */
    public void init(LatinIME latinIme, CardsControl.CardsCallback callback) {
        this.latinIme = latinIme;

        if (this.latinIme.getPanelManager() != null) {
            searchController = this.latinIme.getPanelManager().getSearchController();
        }

        if (searchController != null) {
            searchEditText.setOnEditorActionListener(searchController.getEditorActionListener());
        }

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchController != null && searchController.getBackClickListener() != null) {
                    searchController.getBackClickListener().onClick(searchController.getBackView());
                }
            }
        });

        searchEditText.setLongClickable(false);
        // Always returns true, so the field consumes every touch and its own cursor handling never
        // runs; long clicks are disabled too. On ACTION_DOWN, a tap on the clear icon empties the
        // controller input and hides the icon. If the input state is dirty, the field text becomes
        // the query and the suggestions are cleared.
        searchEditText.setOnTouchListener(new OnTouchListener() {

            /** 拦截dirty editor的点击 */
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (searchEditText.isTouchOnClearIcon(x, y)) {
                        if (searchController != null) {
                            searchController.setInputText("");
                        }

                        searchEditText.setClearIconVisible(false);
                    }

                    if (searchController != null) {
                        SearchController.SearchInputState state = searchController.getInputState();

                        if (state != null && state.isDirty()) {
                            if (searchEditText.getText() != null) {
                                searchController.setQuery(searchEditText.getText().toString());
                            }

                            searchController.setSuggestions(null);
                        }
                    }
                }

                return true;
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Once the app bar is fully collapsed (|offset| reaches the scroll range), the
                // guide arrow is hidden, and the stored setting is turned off so that later
                // constructors start with it GONE.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() && arrowUp != null && arrowUp.getVisibility() == View.VISIBLE) {
                    cancelArrowAnimation();
                    arrowUp.setVisibility(GONE);
                    AppSettings.getInstance().setSearchArrowGuideEnabled(false);
                }
            }
        });
        if (arrowUp != null && arrowUp.getVisibility() == View.VISIBLE  ) {
            if (bounceRunnable == null) {
                bounceRunnable = new BounceRunnable();
            }
            // Removing the callback first stops repeated init calls from stacking several bounce
            // loops.
            arrowUp.removeCallbacks(bounceRunnable);
            arrowUp.post(bounceRunnable);
        }
        initTabs(callback);
    }

    private AnimatorSet animatorSet;
    /**
     * Cancels any previous set so at most one runs. The arrow rises 5 dp over 500 ms,
     * accelerating, then falls back over 500 ms, decelerating, which matches the BounceRunnable
     * repost interval.
     */
    private void startArrowAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();

        ObjectAnimator riseIn = ObjectAnimator.ofFloat(arrowUp, "translationY", 0f, -DensityUtils.dpToPx(5.0F))
                .setDuration(500);
        riseIn.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator downOut = ObjectAnimator.ofFloat(arrowUp, "translationY", -DensityUtils.dpToPx(5.0F), 0f)
                .setDuration(500);
        downOut.setInterpolator(new DecelerateInterpolator());

        animatorSet.play(downOut).after(riseIn);
        animatorSet.start();
    }
    private void cancelArrowAnimation() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        Logger.log("KKK", "onLayout ++" + this.getHeight());
    }

    /**
     * Resets pendingLoad so the next first selection loads, destroys the tab contents, empties the
     * pager, detaches the panel and stops the arrow loop. Because clearTabs nulls latinIme, init
     * is needed again before reuse.
     */
    public void release() {
        pendingLoad.set(false);
        clearTabs();

        if (viewPager != null) {
            viewPager.removeAllViews();
        }

        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (arrowUp != null) {
            if (bounceRunnable != null) {
                arrowUp.removeCallbacks(bounceRunnable);
            }
            cancelArrowAnimation();
        }
    }

    /**
     * Uses the strip's current item rather than currentTab, and identifies the GIF tab by
     * comparing its title with the GIF tab string.
     */
    public boolean isGifTabSelected() {
        if (searchTabs == null ||
                tabIndicator.getCurrentItem() == -1 ||
                tabIndicator.getCurrentItem() >= searchTabs.size()) {
            return false;
        }

        String tabTitle = searchTabs.get(tabIndicator.getCurrentItem()).getTitle();
        return getResources().getString(R.string.search_result_tab_gif)
                .equals(tabTitle);
    }

    public void setAllContentFlag(boolean flag) {
        if (searchTabs != null && searchTabs.size() > 0) {
            for (int i = 0, size = searchTabs.size(); i < size; i++) {
                searchTabs.get(i).getContent().setFlag(flag);
            }
        }
    }

    /**
     * Detaches the strip adapter first, then destroys each content, drops the reference and
     * empties the list; the held LatinIME is released as well.
     */
    public void clearTabs() {
        if (tabIndicator != null) {
            tabIndicator.setAdapter(null);
        }

        if (searchTabs != null) {
            for (int i = 0; i < searchTabs.size(); i++) {
                searchTabs.get(i).getContent().destroy();
                searchTabs.get(i).setContent(null);
            }

            searchTabs.clear();
        }

        latinIme = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Reuses convertView when given and expects the inflated tab layout's root to be a TextView;
     * size 15 matches the TabTransitionListener sizes.
     */
    private class TabAdapter extends Indicator.TabAdapterBase {

        private Context context;

        TabAdapter(@NonNull Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return searchTabs == null ? 0 : searchTabs.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.search_result_tab_layout, null);
            }
            TextView tabTextView =  (TextView) convertView;
            tabTextView.setTextSize(15);
            tabTextView.setText(searchTabs.get(position).getTitle());
            return convertView;
        }
    }

    /**
     * The indicator bar is a plain View filled with one color, placed at BOTTOM by default.
     */
    private class ColorBarScrollBar implements ScrollBar {
        private View view;
        private int fixedSize;
        private ScrollBar.Gravity gravity;

        ColorBarScrollBar(@NonNull Context context, @ColorInt int color, int height) {
            this(context, color, height, ScrollBar.Gravity.BOTTOM);
        }

        ColorBarScrollBar(@NonNull Context context, @ColorInt int color, int height, ScrollBar.Gravity gravity) {
            this.view = new View(context);
            this.view.setBackgroundColor(color);
            this.fixedSize = height;
            this.gravity = gravity;
        }

        @Override
        public int getHeight(int position) {
            // A fixedSize of 0 returns the value passed in; otherwise the fixed height is used (2
            // dp here).
            return fixedSize == 0 ? position : fixedSize;
        }

        @Override
        public int getWidth(int position) {
            return position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public View getSlideView() {
            return view;
        }

        @Override
        public ScrollBar.Gravity getGravity() {
            return gravity;
        }
    }

    /**
     * Maps the transition offset to one of 100 gradient steps and interpolates the text size. For
     * example, offset 0.5 picks step 50 and size 15 + 0 × 0.5 = 15. The size is set only when both
     * sizes are positive.
     */
    private class TabTransitionListener implements Indicator.OnTransitionListener {
        private float sizeFrom = -1, sizeTo = -1, sizeDelta = -1;
        private ColorGradient gradient;

        TabTransitionListener(float sizeFrom, float sizeTo, int colorFrom, int colorTo) {
            this.sizeFrom = sizeFrom;
            this.sizeTo = sizeTo;
            sizeDelta = sizeFrom - sizeTo;
            gradient = new ColorGradient(colorTo, colorFrom, 100);
        }

        @Override
        public void onTransition(View v, int position, float offset) {
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                if (gradient != null) tv.setTextColor(gradient.getColor((int) (offset * 100.0f)));
                if (sizeTo > 0 && sizeFrom > 0) tv.setTextSize(sizeTo + sizeDelta * offset);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (tabIndicator != null) {
                tabIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * Unselects the old content, moves currentTab, and selects the new content with a fresh
         * bundle holding the field text ("" when empty). The strip is synced with animation and
         * the controller is notified even when the position is outside the list.
         */
        @Override
        public void onPageSelected(int position) {
            if (searchTabs.size() > position) {
                if (currentTab >= 0 && currentTab < searchTabs.size()) {
                    SearchContent oldContent = searchTabs.get(currentTab).getContent();

                    if (oldContent != null) {
                        oldContent.onUnselected();
                    }
                }

                currentTab = position;
                SearchContent content = searchTabs.get(position).getContent();
                Bundle bundle = new Bundle();
                bundle.putString("word", TextUtils.isEmpty(searchEditText.getText()) ? "" : searchEditText.getText().toString());
                content.onSelected(bundle);
            }
            if (tabIndicator != null) {
                tabIndicator.setCurrentItem(position, true);
            }
            SearchPanelController.getInstance().selectTab(currentTab);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (tabIndicator != null) {
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    tabIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
                }

                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    tabIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                }

                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    tabIndicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
                }
            }
        }
    }

    /**
     * Pairs a content page with its tab title; clearTabs sets the content to null after destroying
     * it.
     */
    public class SearchTab {
        private String title;
        private SearchContent content;

        /**
         * 初始化
         *
         * @param content 实际的内容
         * @param title   标签
         */
        public SearchTab(SearchContent content, String title) {
            this.content = content;
            this.title = title;
        }

        public void setContent(SearchContent content) {
            this.content = content;
        }

        public SearchContent getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }
}
