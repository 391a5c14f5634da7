/*
 * A keyboard panel that fills a grid with text items in one of two modes chosen by setEditMode
 * before updateKeyboard runs. In edit mode it shows a strip of symbol-category tabs. The first tab
 * holds a recently used list kept in SharedPreferences, and tapping a symbol sends it as text,
 * moves it to the front of that list and, unless the lock is on, clicks the alphabet label.
 * Otherwise it shows caller-supplied suggestions with a toggle between all items and
 * single-character items, and a tap reports the item's index in the full list to the
 * SuggestionListener. The constructor reads theme colors and backgrounds, onFinishInflate finds
 * and wires the child views, and updateKeyboard, which needs those views, applies typeface and
 * tint and rebuilds the tabs or the suggestion grid.
 */
package com.android.inputmethod.keyboard.emoji;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.android.inputmethod.keyboard.IEmoticonHost;
import com.android.inputmethod.keyboard.Key;
import com.android.inputmethod.keyboard.KeyboardController;
import com.android.inputmethod.keyboard.palette.KeyboardActionListener;
import com.android.inputmethod.keyboard.palette.KeyboardSetup;
import com.android.inputmethod.keyboard.gif.extend.GLRecyclerView;
import com.android.inputmethod.keyboard.internal.KeyEventHandler;
import com.android.inputmethod.keyboard.internal.KeyboardIconSet;
import com.android.inputmethod.keyboard.internal.TextStyle;
import com.android.inputmethod.latin.InputEventDispatcher;
import com.android.inputmethod.theme.ThemeManager;
import com.android.inputmethod.theme.ThemeTypedArray;
import com.android.inputmethod.theme.drawable.ThemeDrawableProvider;
import com.cmcm.common.res.ResourceDrawables;
import com.cmcm.gl.graphics.TintColorFilter;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.LayoutInflater;
import com.cmcm.gl.widget.GLImageButton;
import com.cmcm.gl.widget.GLImageView;
import com.cmcm.gl.widget.GLLinearLayout;
import com.cmcm.gl.widget.GLRelativeLayout;
import com.cmcm.gl.widget.GLScrollView;
import com.cmcm.gl.widget.GLTextView;
import com.cmcm.gl.widget.GLViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The page-change callbacks have empty bodies and getSelectedPage always returns 0. Key events
 * from the grid's page view, tab selection and button clicks all end in calls on the shared
 * keyboardListener.
 */
public final class MoreSuggestionPalettesView extends GLLinearLayout
        implements KeyboardActionListener, EmojiPageKeyboardView.EmojiPageListener,
        TabHost.TabListener, GLView.OnClickListener, GLViewPager.OnPageChangeListener {

    /**
     * Seeds the recent-symbol list when nothing is stored yet. It is also the array that setupTabs
     * maps to the first tab, and showCategory compares against it by reference to show the live
     * recent list in its place.
     */
    private static final String[] commonPunctuation = new String[]{
            "，", "。", "！", "？", ".", "：", "；", "、", "……",
            "“", "”","（", "）",
            "@",
    };

    /**
     * Each symbol array from here down is mapped to one tab title in setupTabs and shown as is in
     * a four-column grid, one cell per entry. Entries may be longer than one character and are
     * sent whole as text.
     */
    private static final String[] chinesePunctuation = new String[]{
            "，", "。", "？", "！", "、", "：", "；", "……",
            "“", "”", "‘", "’",
            "（", "）",
            "《", "》",
            "｛", "｝", "［", "］",
            "～", "--", "·", "＃", "＊",
            "|",
            "〖","〗",
            "【", "】",
            "『", "』",
            "〔", "〕",
            "「", "」"
    };

    private static final String[] englishPunctuation = new String[]{
            ".", ",", "?", "!", "\'", ":", "…", "~",
            "@", ";", "\"", "\"", "/", "(", ")",
            "_", "-", "+", "=", "`", "^", "#", "*", "%", "&", "\\",
            "[", "]", "<", ">", "{", "}",
            "|",
            "·", "¡", "¿",
            "$", "¥", "£", "€"
    };

    /**
     * Several entries here are multi-character strings. The tap handler passes the whole cell text
     * to onTextInput, so a suffix is inserted in one step.
     */
    private static final String[] emailSuffixes = new String[]{
            ".", "@", "-", "_", "www.", "http://",
            ".com", ".cn", ".net", ".org", ".中国",
            "@sohu.com", "@qq.com", "@126.com", "@163.com", "@sina.com", "@gmail.com",
            "@yahoo.com.cn", "@live.cn", "@hotmail.com", "@msn.com", "@263.net",
    };

    private static final String[] unitSymbols = new String[]{
            "℃", "℉", "°", "㎡", "㎥", "㎜", "㎝", "㎞", "㎎", "㎏", "㏄",
            "$", "€", "¥", "£", "₤",
    };

    private static final String[] shapeSymbols = new String[]{
            "☆", "★", "□", "■", "○", "●", "△", "▲", "▽", "▼", "◇",
            "◆", "♀", "♂", "※", "◊", "◎", "◣", "◢", "◤", "◥", "卍",
            "卐", "℡", "⊙", "㊣", "®", "©",
            "™", "㈱", "囧", "☼", "☾", "☽", "☁", "☔", "☂", "⚐", "☃",
            "☍", "☹", "☻", "\uf8ff", "✐", "✑", "✒", "✇", "♤", "♧", "♡", "♢",
            "♪", "♫", "♬", "♭", "♮", "☤", "⚜", "⚗", "⚈", "⚉", "⚆", "⚇",
            "⚖", "⚕", "✠", "✦", "✙", "☊", "☄", "♆", "❖", "✡", "☆", "✥",
            "☯","☰","☱", "☲","☳", "☴","☵","☶","☷","☢","✁","✄","✃","✄","✍","✔","✕","✘","❥","✪","☑","☒","❅","✣","✰","⚀","⚁","⚂","⚃","⚄","⚅","♞","♟","‣","▹","❢","❣","☫","♚","♛","♜","♔"
            ,"♕","♝","♠","♦","♈","♉","♊","♋","♌","♍","♎","♏","♐","♑","♒","♓","☗","☖","⚽","⚾","✈","⚓",
    };

    private static final String[] arrowSymbols = new String[]{
            "→", "←", "↑", "↓", "⥤", "⥢", "⥣", "⥥",
            "⇞", "⇟", "⇆", "⇅",
            "↔", "↕", "⇔", "⇕",
            "↰", "↱", "↲", "↴",
            "⤹", "⤵", "⤷", "⤶",
            "↻", "➳", "⇎", "➹", "➠", "↣",
            "↘", "➷", "☞", "☜", "☝", "☟",
            "➮", "➭", "➱", "➽", "↶", "↷",
    };

    private static final String[] numberingSymbols = new String[]{
            "①", "②", "③", "④", "⑤", "⑥", "⑦", "⑧", "⑨", "⑩",
            "㈠", "㈡", "㈢", "㈣", "㈤", "㈥", "㈦", "㈧", "㈨", "㈩",
            "⑴", "⑵", "⑶", "⑷", "⑸", "⑹", "⑺", "⑻", "⑼", "⑽",
            "⒈", "⒉", "⒊", "⒋", "⒌", "⒍", "⒎", "⒏", "⒐",
            "1","0",".",
            "Ⅰ","Ⅱ","Ⅲ","Ⅳ","Ⅴ","Ⅵ","Ⅶ","Ⅷ","Ⅸ","Ⅹ"
    };

    private IEmoticonHost emoticonHost;
    /**
     * Maps a tab title to its symbol array. It stays null until the first edit-mode setupTabs, and
     * that null check is what makes the maps and the recent list load only once.
     */
    private HashMap<String, String[]> categorySymbols;
    /**
     * Maps a tab title to its child position in tabContainer. The values must follow the order of
     * the addTab calls, because showCategory indexes the container's children with them.
     */
    private HashMap<String, Integer> categoryIndex;
    private GLRecyclerView recyclerView;
    private SuggestionAdapter suggestionAdapter;
    private GridSpacingDecoration itemDecoration;
    private EmojiLayoutManager gridLayout;
    /**
     * The caller's list, stored by reference in setSuggestions. appendSuggestions adds to this
     * same object.
     */
    private List<String> suggestions;
    /**
     * Holds the length-1 entries of suggestions in their original order. refreshSuggestions
     * rebuilds it and appendSuggestions extends it.
     */
    private List<String> singleCharSuggestions;
    /**
     * True once refreshSuggestions has built singleCharSuggestions for the current list.
     * setSuggestions sets it back to false so the next refresh rebuilds the filtered list.
     */
    private boolean suggestionsDirty;
    /**
     * Offset handed to the adapter together with the full list. updateKeyboard sets it to 0 in
     * edit mode.
     */
    private int suggestionOffset;
    private GLTextView leftLabel;
    private GLTextView rightLabel;
    /**
     * Chooses whether the grid shows the filtered single-character list or the full list.
     * updateKeyboard and clearSingleCharMode reset it, and AllOrSingleTouchListener flips it.
     */
    private boolean singleCharMode;

    private GLTextView alphabetLabel;
    private GLImageButton deleteButton;
    private GLView topArea;
    private GLView bottomArea;
    private GLScrollView tabScrollView;
    private GLLinearLayout tabContainer;
    private GLImageButton lockButton;
    private GLView allOrSingleView;
    /**
     * Index of the highlighted child in tabContainer. It starts at 0, which matches the first tab
     * that setupTabs always shows.
     */
    private int selectedTab;
    private Typeface typeface;
    private int pressedColor;

    private CloseListener closeListener;
    /**
     * In edit mode, when true, tapping a symbol does not click the alphabet label, so several
     * symbols can be entered in a row. KeyboardLockTouchListener flips it and updateKeyboard
     * clears it.
     */
    private boolean keyboardLocked;
    private boolean editMode;
    private final DeleteTouchListener deleteTouchListener;
    private final AlphabetTouchListener alphabetTouchListener;
    private final KeyboardLockTouchListener lockTouchListener;
    private final AllOrSingleTouchListener allOrSingleTouchListener;

    private KeyboardIconSet iconSet;
    private boolean hasDeleteBackground = false;

    /**
     * Starts as the EMPTY controller so that calls need no null check. setKeyboardListener never
     * stores null.
     */
    private KeyboardController keyboardListener = KeyboardController.EMPTY;
    private SuggestionListener suggestionListener;

    private final int functionalKeyBackground;
    private final int toSymbolKeyBackground;
    private final int deleteKeyBackground;
    private final KeyboardMetrics keyboardMetrics;

    private final int settingsIconColor;
    private final int categoryIndicatorColor;
    private final int categoryIndicatorBackground;
    private Drawable emojiBackground;
    private Drawable emojiNoPaddingBackground;
    protected int foregroundColor;
    protected int dividerColor;
    private int settingsBackgroundColor;
    private final int backgroundColor;
    private final int bottomAreaColor;
    private Drawable biasIcon;
    private Drawable unlockIcon;
    private Drawable lockIcon;

    private final GLView.OnClickListener tabClickListener;
    /**
     * Recent symbols, most recent first and capped at 32. loadUsualSymbols appends to it and
     * saveUsualSymbols writes it back.
     */
    private ArrayList<String> usualSymbols = new ArrayList<>();
    /**
     * Set by recordUsualSymbol so that saveUsualSymbols writes only after a change.
     */
    private boolean usualSymbolsDirty;

    public MoreSuggestionPalettesView(final Context context, final AttributeSet attrs) {
            this(context, attrs, ResourceIds.Attr.emojiPalettesViewStyle);

    }

    /**
     * Reads every theme value once. Later code uses only these fields and the icons loaded here,
     * and never reads the attributes again.
     */
    public MoreSuggestionPalettesView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        final ThemeTypedArray keyboardViewAttr = ThemeManager.getInstance().obtainKeyboardViewAttributes(context, attrs, defStyle);
        // Backgrounds fall back in a chain. A missing functional background uses the plain key
        // background, and missing to-symbol or delete backgrounds use the functional one.
        final int keyBackgroundId = keyboardViewAttr.getResourceId(
                ResourceIds.Styleable.KeyboardView_keyBackground, 0);
        functionalKeyBackground = keyboardViewAttr.getResourceId(
                ResourceIds.Styleable.KeyboardView_functionalKeyBackground, keyBackgroundId);
        toSymbolKeyBackground = keyboardViewAttr.getResourceId(
                ResourceIds.Styleable.KeyboardView_toSymbolKeyBackground, functionalKeyBackground);
        deleteKeyBackground = keyboardViewAttr.getResourceId(
                ResourceIds.Styleable.KeyboardView_deleteKeyBackground, functionalKeyBackground);
        // Reads the same attribute again with -1 as the default, so the flag tells whether the
        // theme defines a delete background itself rather than through the fallback.
        hasDeleteBackground = (keyboardViewAttr.getResourceId(ResourceIds.Styleable.KeyboardView_deleteKeyBackground, -1) != -1);
        keyboardViewAttr.recycle();
        final ThemeTypedArray keyStyleAttr = ThemeManager.getInstance().obtainKeyAttributes(context, attrs, defStyle);

        keyStyleAttr.recycle();
        this.keyboardMetrics = KeyboardMetrics.getInstance();
        ThemeTypedArray emojiPalettesViewAttr = ThemeManager.getInstance().obtainEmojiPalettesViewAttributes(context, attrs, defStyle);
        this.settingsIconColor = emojiPalettesViewAttr.getColor(
                ResourceIds.Styleable.EmojiPalettesView_settingsIconColor,
                0xff4d5163);
        this.categoryIndicatorColor = emojiPalettesViewAttr.getColor(
                ResourceIds.Styleable.EmojiPalettesView_categoryPageIndicatorColor, 0);
        this.categoryIndicatorBackground = emojiPalettesViewAttr.getColor(
                ResourceIds.Styleable.EmojiPalettesView_categoryPageIndicatorBackground, 0);
        this.emojiBackground = emojiPalettesViewAttr
                .getDrawable(ResourceIds.Styleable.EmojiPalettesView_emojiViewMainBg);

        this.emojiNoPaddingBackground = emojiPalettesViewAttr
                .getDrawable(ResourceIds.Styleable.EmojiPalettesView_emojiViewNoPaddingBg);

        this.foregroundColor=emojiPalettesViewAttr.getColor(
                ResourceIds.Styleable.EmojiPalettesView_settingsIconColor,
                0xff4d5163);
        // Keeps the foreground's RGB with alpha 84. For the default 0xff4d5163 this gives
        // 0x544d5163.
        this.dividerColor=Color.argb(84, Color.red(foregroundColor),
                Color.green(foregroundColor),
                Color.blue(foregroundColor));
        settingsBackgroundColor = emojiPalettesViewAttr.getColor(ResourceIds.Styleable.EmojiPalettesView_settingsBgColor,
                0xffe8ebf4);

        // When the theme is not opaque, the settings background gets alpha 0xE0. For the default
        // 0xffe8ebf4 this gives 0xe0e8ebf4, which is used for the grid and the highlighted tab.
        this.backgroundColor = ThemeManager.getInstance().usesOpaqueBackground() ? settingsBackgroundColor : Color.argb(0xE0,
                Color.red(settingsBackgroundColor),
                Color.green(settingsBackgroundColor),
                Color.blue(settingsBackgroundColor));
        // The bottom area and tab strip use the same color at alpha 76 (0x4C). For the default
        // 0xffe8ebf4 this gives 0x4ce8ebf4.
        this.bottomAreaColor = ThemeManager.getInstance().usesOpaqueBackground() ? settingsBackgroundColor : Color.argb(76,
                Color.red(settingsBackgroundColor),
                Color.green(settingsBackgroundColor),
                Color.blue(settingsBackgroundColor));
        emojiPalettesViewAttr.recycle();



        Resources resources = getContext().getResources();
        biasIcon = resources.getDrawable(ResourceDrawables.DrawableIds.icon_languageswitch_bias);
        unlockIcon = resources.getDrawable(ResourceDrawables.DrawableIds.btn_keyboard_unlock_default3);
        lockIcon = resources.getDrawable(ResourceDrawables.DrawableIds.btn_keyboard_lock_default3);

        deleteTouchListener = new DeleteTouchListener();
        alphabetTouchListener = new AlphabetTouchListener();
        lockTouchListener = new KeyboardLockTouchListener();
        allOrSingleTouchListener = new AllOrSingleTouchListener();
        // Finds the category from the tapped tab's text, so each tab label must equal a key of
        // categorySymbols. After switching, it notifies InputEventDispatcher with event 1 and this
        // view, as the other touch paths do.
        tabClickListener=new OnClickListener() {
            public void onClick(final GLView v) {
                final String categoryName=((GLTextView)v.findViewById(ResourceIds.Id.text_view)).getText().toString();
                showCategory(categoryName);
                InputEventDispatcher.getInstance().dispatch(1,MoreSuggestionPalettesView.this);
            }
        };

    }

    /**
     * Appends to usualSymbols without clearing it. With no stored value the default common
     * punctuation is used.
     */
    private void loadUsualSymbols() {
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences("usually_symbols", Context.MODE_PRIVATE);
        String symbolsString = sp.getString("symbols", null);
        if (symbolsString == null) {
            Collections.addAll(usualSymbols, commonPunctuation);
            return;
        }
        // Each stored line is read back as one symbol. A string without a line break was stored
        // one character per symbol.
        if (symbolsString.indexOf('\n') >= 0) {
            Collections.addAll(usualSymbols, symbolsString.split("\n"));
            return;
        }
        // A line-free string, for example "，。", becomes two entries, one per char.
        for (int i=0; i < symbolsString.length(); i++) {
           usualSymbols.add(String.valueOf(symbolsString.charAt(i)));
        }
    }

    /**
     * Moves the symbol to the front and removes an earlier copy. For example, [a, b, c] with c
     * recorded becomes [c, a, b]. A new symbol on a full list of 32 pushes out the last entry, so
     * the size stays at 32. The change is kept in memory until saveUsualSymbols.
     */
    private void recordUsualSymbol(String symbol) {
        usualSymbolsDirty = true;
        int index = usualSymbols.indexOf(symbol);
        if (index > -1) {
            usualSymbols.remove(index);
        }
        usualSymbols.add(0, symbol);
        if (usualSymbols.size() > 32) {
            usualSymbols.remove(usualSymbols.size() - 1);
        }
    }

    /**
     * Public so that the owner can persist the list, for example when the panel closes. commit
     * writes synchronously.
     */
    public void saveUsualSymbols() {
        if (!usualSymbolsDirty) {
            return;
        }
        usualSymbolsDirty = false;
        // Each entry ends with a line break; loadUsualSymbols splits the stored string back one
        // line per entry.
        StringBuilder sb = new StringBuilder();
        // For [a, b] this builds "a\nb\n". String.split drops the trailing empty string, so
        // loading gives back [a, b].
        for (String s : usualSymbols) {
            sb.append(s).append('\n');
        }
        String symbolString = sb.toString();
        Context context = getContext();
        SharedPreferences sp = context.getSharedPreferences("usually_symbols", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("symbols", symbolString);
        editor.commit();

    }

    /**
     * Tab layouts must contain bottom_border and left_border views. Both are cleared here together
     * with the tab's background.
     */
    private void unhighlight(GLView tab) {
        tab.setBackground(null);
        tab.findViewById(ResourceIds.Id.bottom_border).setBackgroundColor(0);
        tab.findViewById(ResourceIds.Id.left_border).setBackgroundColor(0);
    }

    /**
     * Gives the selected tab the grid's background color, so it visually joins the grid, and draws
     * its bottom and left borders in the divider color.
     */
    private void highlight(GLView tab) {
        tab.setBackgroundColor(backgroundColor);
        tab.findViewById(ResourceIds.Id.bottom_border).setBackgroundColor(dividerColor);
        tab.findViewById(ResourceIds.Id.left_border).setBackgroundColor(dividerColor);
    }

    @Override
    public void applyTheme() {
        // Needs topArea and bottomArea, so it can run only after onFinishInflate has found them.
        // onFinishInflate calls it as its last step.
        keyboardMetrics.layoutTopArea(topArea);
        keyboardMetrics.layoutBottomArea(bottomArea);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Requesting another draw after every draw keeps the view redrawing continuously while it
        // is shown.
        invalidate();
    }

    @Override
    public void setEmoticonHost(final IEmoticonHost emoticonHost, final int tabID) {
        this.emoticonHost = emoticonHost;
    }

    @Override
    protected void onFinishInflate() {
        // With theme drawables, the delete key uses the theme's delete background only if the
        // theme defines one. The key background is used when it does not, or when that getter
        // throws.
        deleteButton = (GLImageButton)findViewById(ResourceIds.Id.emoji_keyboard_delete);
        if (ThemeManager.getInstance().hasThemeDrawables()) {
            ThemeDrawableProvider themeDrawableProvider = (ThemeDrawableProvider)ThemeManager
                    .getInstance().getThemeDrawables();
            StateListDrawable drawable;

            if (!hasDeleteBackground) {
                drawable = themeDrawableProvider.getKeyBackground();
            } else {
                try {
                    drawable = themeDrawableProvider.getDeleteKeyBackground();
                } catch (Exception e) {
                    drawable = themeDrawableProvider.getKeyBackground();
                }
            }

            ThemeManager.getInstance().setViewBackground(deleteButton, drawable);
        } else {
            ThemeManager.getInstance().setViewBackgroundResource(deleteButton, deleteKeyBackground);
        }
        // -5 is the delete key code
        deleteButton.setTag(Integer.valueOf(-5));
        deleteButton.setOnTouchListener(deleteTouchListener);

        alphabetLabel = (GLTextView)findViewById(ResourceIds.Id.emoji_keyboard_alphabet_left);
        if (ThemeManager.getInstance().hasThemeDrawables()) {
            ThemeDrawableProvider themeDrawableProvider = (ThemeDrawableProvider)ThemeManager
                    .getInstance().getThemeDrawables();
            Drawable drawable;
            // Falls back to the plain key background when the theme cannot supply a to-symbol
            // background.
            try {
                drawable = themeDrawableProvider.getToSymbolKeyBackground();
            } catch (Exception e) {
                drawable = themeDrawableProvider.getKeyBackground();
            }
            ThemeManager.getInstance().setViewBackground(alphabetLabel, drawable);
        } else {
            ThemeManager.getInstance().setViewBackgroundResource(alphabetLabel, toSymbolKeyBackground);
        }
        // onClick reads this tag and sends -28 as the key code, and AlphabetTouchListener sends it
        // as a key press. The symbol tap handler reaches that same path through performClick.
        alphabetLabel.setTag(Integer.valueOf(-28));
        alphabetLabel.setOnTouchListener(alphabetTouchListener);
        alphabetLabel.setOnClickListener(this);

        // Created only here, so refreshSuggestions and appendSuggestions must not run before
        // inflation has finished.
        singleCharSuggestions = new ArrayList<String>();

        topArea = findViewById(ResourceIds.Id.top_area);
        bottomArea = findViewById(ResourceIds.Id.bottom_area);
        bottomArea.setBackgroundColor(bottomAreaColor);

        lockButton = (GLImageButton) findViewById(ResourceIds.Id.keyboard_lock);
        allOrSingleView = findViewById(ResourceIds.Id.keyboard_all_or_single);

        // The toggle's two labels live inside allOrSingleView. updateAllOrSingleLabels sets their
        // text.
        leftLabel = (GLTextView) allOrSingleView.findViewById(ResourceIds.Id.text_left);
        rightLabel = (GLTextView) allOrSingleView.findViewById(ResourceIds.Id.text_right);
        ((GLImageView)allOrSingleView.findViewById(ResourceIds.Id.bias)).setImageDrawable(biasIcon);
        lockButton.setOnTouchListener(lockTouchListener);
        lockButton.setOnClickListener(this);

        allOrSingleView.setOnTouchListener(allOrSingleTouchListener);

        pressedColor = Color.argb(0x19, Color.red(foregroundColor), Color.green(foregroundColor), Color.blue(foregroundColor));

        // typeface is still unset at this point. updateKeyboard later passes the real one to both
        // the adapter and the layout manager.
        suggestionAdapter = new SuggestionAdapter(typeface);
        suggestionAdapter.setSuggestionClickListener(new SuggestionAdapter.SuggestionClickListener() {
            @Override
            public void onSuggestionClick(GLView view) {
                InputEventDispatcher.getInstance().dispatch(1,MoreSuggestionPalettesView.this);
                GLTextView tv = (GLTextView) view;
                String text = tv.getText().toString();
                // In edit mode the cell text goes straight into the input. Without the lock,
                // performClick on the alphabet label sends its key code, as a direct tap would.
                if (editMode) {
                    keyboardListener.onTextInput(text);
                    recordUsualSymbol(text);
                    if (!keyboardLocked) {
                        alphabetLabel.performClick();
                    }
                } else if (suggestionListener != null) {
                    // The tag gives the cell's position in the list being shown. In
                    // single-character mode that list is the filtered one, so the position is
                    // looked up again in the full list. With [ab, c, d], tapping d at filtered
                    // position 1 reports 2. For duplicates, indexOf returns the first match.
                    int position = (Integer) tv.getTag();
                    if (singleCharMode) {
                        position = suggestions.indexOf(text);
                    }
                    suggestionListener.onSuggestionSelected(position, text);
                }
            }
        });
        itemDecoration = new GridSpacingDecoration(getContext(), foregroundColor);

        recyclerView =  (GLRecyclerView) findViewById(ResourceIds.Id.grid_view);
        gridLayout = new EmojiLayoutManager(getContext(), suggestionAdapter, typeface);
        // Suggestion mode uses five columns. showCategory switches the grid to four columns for
        // the symbol tabs.
        gridLayout.setSpanCount(5);
        gridLayout.setOrientation(1);
        recyclerView.setLayoutManager(gridLayout);

        recyclerView.setAdapter(suggestionAdapter);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setBackgroundColor(backgroundColor);
        recyclerView.setOverScrollMode(GLView.OVER_SCROLL_NEVER);
        applyTheme();
    }

    /**
     * All three visibility helpers act on the view's parent, so each control must sit in its own
     * container in the layout. GONE here frees the space, while makeParentInvisible keeps it.
     */
    private void hideParent(GLView v ) {
        GLView parent = (GLView) v.getParent();
        if (parent != null) {
            parent.setVisibility(GLView.GONE);
        }
    }

    private void makeParentInvisible(GLView v) {
        GLView parent = (GLView) v.getParent();
        if (parent != null) {
            parent.setVisibility(GLView.INVISIBLE);
        }
    }

    private void showParent(GLView v) {
        GLView parent = (GLView) v.getParent();
        if (parent != null) {
            parent.setVisibility(GLView.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onTabSelected(String title) {
        InputEventDispatcher.getInstance().dispatch(1,this);
        showCategory(title);
    }

    /**
     * The category must be a key added in setupTabs, since both maps are read without a fallback.
     * For example, moving from tab 0 to tab 3 clears tab 0, highlights tab 3, and gives tab 2 only
     * a bottom border, so the divider runs up to the selected tab.
     */
    private void showCategory(String category) {
        final String[] symbols = categorySymbols.get(category);
        // A reference check: the first tab shows the live recent list instead of the fixed default
        // array. Every other category is copied into a new list.
        if (symbols == commonPunctuation) {
            showSuggestions(usualSymbols, 0, 4);
        } else {
            showSymbols(symbols, 4);
        }
        // Clears both the old tab and its left neighbour, which the previous call styled.
        unhighlight(tabContainer.getChildAt(selectedTab));
        if (selectedTab > 0) {
            unhighlight(tabContainer.getChildAt(selectedTab-1));
        }
        selectedTab = categoryIndex.get(category);
        highlight(tabContainer.getChildAt(selectedTab));
        if (selectedTab > 0) {
            GLView v = tabContainer.getChildAt(selectedTab-1);
            v.setBackground(null);
            v.findViewById(ResourceIds.Id.bottom_border).setBackgroundColor(dividerColor);
        }
    }

    /**
     * A null list is ignored, and the grid keeps whatever it showed before. The span count is set
     * before the data so the new items are laid out in the new column count.
     */
    private void showSuggestions(List<String> suggestions, int offset, int spanCount) {
        if (null!=suggestions){
            gridLayout.setSpanCount(spanCount);
            suggestionAdapter.setSuggestions(suggestions,offset);
        }
    }

    private void showSymbols(String[] symbols, int spanCount) {
        showSuggestions(new ArrayList<String>(Arrays.asList(symbols)), 0, spanCount);
    }

    /**
     * Only views tagged with an Integer key code are handled. For code -14 the close listener runs
     * first, then every code is sent as a code input followed by a key release.
     */
    @Override
    public void onClick(final GLView v) {
        final Object tag = v.getTag();
        if (!(tag instanceof Integer)) return;
        int keyCode = (Integer) tag;
        if (keyCode == -14 && closeListener != null) {
            closeListener.onClose();
        }
        keyboardListener.onCodeInput(keyCode, -1, -1, false);
        keyboardListener.onReleaseKey(keyCode, false);
    }

    @Override
    public void onKeyPressed(Key key) {
        final int code = key.getCode();
        keyboardListener.onPressKey(code, 1, 0, true);
    }

    @Override
    public void onKeyReleased(Key key) {
        final int code = key.getCode();
        // Keys with code -4 send their output text instead of a code. Every key, including these,
        // is then released.
        if (code == -4) {
            keyboardListener.onTextInput(key.getOutputText());
        }else{
            keyboardListener.onCodeInput(code, -1, -1, false);
        }
        keyboardListener.onReleaseKey(code, false);
    }

    @Override
    public void setHardwareLayer(final boolean doEnforce) {
        // Only switches to a hardware layer. Passing false leaves the current layer type as it is.
        if (!doEnforce) return;
        setLayerType(GLView.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void updateKeyboard(final KeyboardSetup keyboardSetup) {
        final KeyEventHandler keyEventHandler = keyboardSetup.keyEventHandler;
        this.iconSet = keyboardSetup.iconSet;
        final TextStyle baseTextStyle = new TextStyle();
        baseTextStyle.update(keyboardMetrics.getKeyHeight(), keyEventHandler);
        typeface = baseTextStyle.typeface;
        gridLayout.setTypeface(typeface);
        suggestionAdapter.setTypeface(typeface);
        suggestionAdapter.setTextColor(foregroundColor);

        TintColorFilter colorFilter = new TintColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        biasIcon.setColorFilter(colorFilter);
        unlockIcon.setColorFilter(colorFilter);
        lockIcon.setColorFilter(colorFilter);

        setButtonIcon(deleteButton, iconSet, "delete_key");
        styleLabel(alphabetLabel, "返回", baseTextStyle);
        keyboardLocked = false;
        singleCharMode = false;

        if (editMode) {
            suggestionOffset = 0;
            showParent(lockButton);
            lockButton.setImageDrawable(unlockIcon);
            hideParent(allOrSingleView);
        } else {
            clearSingleCharMode();
            hideParent(lockButton);
            styleLabel(leftLabel, "" , baseTextStyle);
            styleSmallLabel(rightLabel, "" , baseTextStyle);
            refreshSuggestions();
        }
        setupTabs(baseTextStyle);
    }

    private void styleLabel(GLTextView label, String text, TextStyle style) {
        label.setText(text);
        label.setTextColor(foregroundColor);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, style.textSize);
        label.setTypeface(style.typeface);
    }

    private void styleSmallLabel(GLTextView label, String text, TextStyle style) {
        label.setText(text);
        label.setTextColor(foregroundColor);
        // The small label uses two thirds of the base size. For example, a text size of 36 px
        // gives 24 px.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(style.textSize * 2 / 3f));
        label.setTypeface(style.typeface);
    }

    /**
     * Leaves the button's current image when there is no icon set or the name has no resource,
     * which is shown as id 0.
     */
    private void setButtonIcon(GLImageButton button, KeyboardIconSet iconSet, String iconName) {
        if (iconSet != null) {
            final int iconId = iconSet.getIconResourceId(iconName);
            if (iconId != 0) {
                button.setImageDrawable(ThemeManager.getInstance().getDrawable(getContext(), iconId));
            }
        }
    }


    /**
     * In edit mode the maps and recent list are built once, but all eight tabs are rebuilt and the
     * strip is scrolled back to the start on every call. The first tab is always shown. Outside
     * edit mode the grid shows the suggestions in five columns and the tab strip is removed from
     * the layout.
     */
    private void setupTabs(TextStyle baseTextStyle) {
        tabScrollView = (GLScrollView) findViewById(ResourceIds.Id.tab_scroll_view);
        tabContainer = (GLLinearLayout) findViewById(ResourceIds.Id.tab_contaner);
        if (editMode) {
            if (null == categorySymbols) {
                categorySymbols = new HashMap<>();
                categoryIndex=new HashMap<>();
                categorySymbols.put("常用", commonPunctuation);
                categorySymbols.put("中文", chinesePunctuation);
                categorySymbols.put("英文", englishPunctuation);
                categorySymbols.put("邮箱", emailSuffixes);
                categorySymbols.put("单位", unitSymbols);
                categorySymbols.put("图形", shapeSymbols);
                categorySymbols.put("箭头", arrowSymbols);
                categorySymbols.put("序号", numberingSymbols);
                categoryIndex.put("常用", 0);
                categoryIndex.put("中文", 1);
                categoryIndex.put("英文", 2);
                categoryIndex.put("邮箱", 3);
                categoryIndex.put("单位", 4);
                categoryIndex.put("图形", 5);
                categoryIndex.put("箭头", 6);
                categoryIndex.put("序号", 7);

                loadUsualSymbols();
                tabContainer.setBackgroundColor(bottomAreaColor);

            }
            tabScrollView.scrollTo(0,0);
            tabContainer.removeAllViews();

            // The order here must match the categoryIndex values, because showCategory selects
            // tabs by child index.
            addTab("常用",baseTextStyle);
            addTab("中文",baseTextStyle);
            addTab("英文",baseTextStyle);
            addTab("邮箱",baseTextStyle);
            addTab("单位",baseTextStyle);
            addTab("图形",baseTextStyle);
            addTab("箭头",baseTextStyle);
            addTab("序号",baseTextStyle);
            showCategory("常用");
            tabScrollView.setVisibility(GLView.VISIBLE);
            tabScrollView.setOverScrollMode(GLView.OVER_SCROLL_NEVER);
        } else {
            showSuggestions(suggestions, suggestionOffset, 5);
            tabScrollView.setVisibility(GLView.GONE);
        }
    }

    /**
     * Each tab fills the strip's width (-1) and is a quarter of the keyboard height tall. For
     * example, an 800 px keyboard gives 200 px tabs.
     */
    private void addTab(String tabName, TextStyle baseTextStyle) {
        final GLRelativeLayout item = (GLRelativeLayout)LayoutInflater.from(getContext()).inflate(ResourceIds.Layout.more_suggestion_keyboard_tab_text,null);
        item.setOnClickListener(tabClickListener);
        GLTextView title = (GLTextView) item.findViewById(ResourceIds.Id.text_view);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseTextStyle.textSize);
        title.setTextColor(foregroundColor);
        title.setText(tabName);
        item.findViewById(ResourceIds.Id.right_border).setBackgroundColor(dividerColor);
        int tabHeight = keyboardMetrics.getKeyboardHeight() / 4;
        GLLinearLayout.LayoutParams glp = new GLLinearLayout.LayoutParams(-1, tabHeight);
        tabContainer.addView(item, glp);
    }

    /**
     * Takes effect on the next updateKeyboard. While the flag is set, setSuggestions and
     * appendSuggestions return without doing anything.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public void setKeyboardListener(final KeyboardController keyboardListener) {
        // A null argument keeps the current controller. The delete listener gets the same
        // controller because, being static, it cannot reach this field.
        if (keyboardListener!=null){

            this.keyboardListener = keyboardListener;
            deleteTouchListener.setKeyboard(keyboardListener);
        }
    }

    @Override
    public int getSelectedPage() {
        return 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    public interface SuggestionListener {
        void onSuggestionSelected(int index, String suggestion);
    }

    /**
     * Stores the list by reference and marks it for rebuilding. The rebuild runs right away only
     * while the view is visible. Otherwise it waits for the next refreshSuggestions, which
     * updateKeyboard calls outside edit mode.
     */
    public void setSuggestions(List<String> suggestions, int offset, boolean canHiddenSpellingWordList) {
        if (editMode) return;
        this.suggestions = suggestions;
        suggestionOffset = offset;
        suggestionsDirty = false;
        if (getVisibility() == GLView.VISIBLE) {
            refreshSuggestions();
        }
    }

    public void appendSuggestions(List<String> moreSuggestions, int offset) {
        if (editMode) return;
        // The adapter exists only after inflation, so early appends are dropped.
        if (suggestionAdapter == null) return;
        suggestionOffset = offset;
        // count and singleCount are the old sizes, which is where the appended items start in the
        // full and the filtered list. suggestions must already be set by setSuggestions.
        int count = suggestions.size();
        int singleCount = singleCharSuggestions.size();
        suggestions.addAll(moreSuggestions);
        // Only new items of length 1 join the filtered list, which is the same rule
        // refreshSuggestions uses. For example, 10 items with 3 single-character ones plus [x, yz]
        // give 12 and 4. The adapter is then told (3, 1, 4) in single-character mode, or (10, 2,
        // offset) otherwise.
        for (String more : moreSuggestions) {
            if (more.length() == 1) {
                singleCharSuggestions.add(more);
            }
        }
        // In single-character mode the adapter shows the filtered list, unless it was empty (see
        // refreshSuggestions), so the position, count and third argument, its size, are the
        // filtered list's; otherwise the third is the caller's offset.
        if (singleCharMode && singleCount > 0) {
            suggestionAdapter.notifySuggestionsAppended(singleCount,
                    singleCharSuggestions.size() - singleCount, singleCharSuggestions.size());
        } else {
            suggestionAdapter.notifySuggestionsAppended(count, moreSuggestions.size(), suggestionOffset);
        }
        // Both counts have changed, so the toggle may need to appear or hide.
        updateAllOrSingleVisibility();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * The filtered list is rebuilt only once per list given to setSuggestions, and later calls
     * only update the toggle. In single-character mode a non-empty filtered list is shown with its
     * own size as the offset. Otherwise the full list is shown, and with a null list nothing new
     * is shown.
     */
    private void refreshSuggestions() {
        if (!suggestionsDirty) {
            suggestionsDirty = true;
            singleCharSuggestions.clear();
            if (suggestions != null) {
                for (String s : suggestions) {
                    if (s.length() == 1) {
                        singleCharSuggestions.add(s);
                    }
                }
            }
            if (singleCharMode && singleCharSuggestions.size() > 0) {
                showSuggestions(singleCharSuggestions, singleCharSuggestions.size(), 5);
            } else if (suggestions != null) {
                showSuggestions(suggestions, suggestionOffset, 5);
            }
        }
        updateAllOrSingleVisibility();
    }

    /**
     * The toggle appears only when the list mixes single- and multi-character items. For example,
     * [a, bc] shows it, while [a, b] or [ab, cd] makes it invisible but keeps its space.
     * suggestions is read only when the filtered list is non-empty, and that list can only be
     * filled from a non-null suggestions.
     */
    private void updateAllOrSingleVisibility() {
        if (!editMode) {
            if (singleCharSuggestions.size() > 0 && singleCharSuggestions.size() < suggestions.size()) {
                showParent(allOrSingleView);
                updateAllOrSingleLabels();
            } else {
                makeParentInvisible(allOrSingleView);
            }
        }
    }

    private void updateAllOrSingleLabels() {
        // The left label shows the active mode and the right label shows the mode a tap switches
        // to.
        if (singleCharMode) {
            leftLabel.setText("单字");
            rightLabel.setText("全部");
        } else {
            leftLabel.setText("全部");
            rightLabel.setText("单字");
        }
    }

    private void clearSingleCharMode() {
        // Only resets the flag and does not redraw. updateKeyboard redraws the grid afterwards.
        singleCharMode = false;
    }

    /**
     * Before inflation gridLayout is null, so the listener is dropped.
     */
    public void setItemSelectionListener(EmojiLayoutManager.OnScrollSettledListener listener) {
        if(null != gridLayout) {
            gridLayout.setOnScrollSettledListener(listener);
        }
    }

    /**
     * Consumes every touch it handles. Both ACTION_UP and ACTION_CANCEL flip the lock, and the
     * out-of-bounds check on move calls an empty onCancel, so a drag off the button still toggles
     * on release.
     */
    private class KeyboardLockTouchListener implements OnTouchListener {
        private KeyboardController keyboard = KeyboardController.EMPTY;

        public KeyboardLockTouchListener() {
        }

        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onPress(v);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onRelease(v);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();
                    if (x < 0f || v.getWidth() < x || y < 0f || v.getHeight() < y) {
                        onCancel(v);
                    }
                    return true;
            }
            return false;
        }

        private void onPress(GLView v) {
            InputEventDispatcher.getInstance().dispatch(1, MoreSuggestionPalettesView.this);
            v.setPressed(true);
        }

        /**
         * Flips the lock and shows the matching icon. In edit mode the symbol tap handler reads
         * the flag.
         */
        private void onRelease(GLView v) {
            v.setPressed(false);
            keyboardLocked = !keyboardLocked;
            if (keyboardLocked) {
                lockButton.setImageDrawable(lockIcon);
            } else {
                lockButton.setImageDrawable(unlockIcon);
            }
        }

        private void onCancel(GLView v) {
        }
    }

    /**
     * Static, so it needs the controller through setKeyboard, and it sends the fixed code -5
     * whatever the view's tag is. ACTION_CANCEL takes the same path as ACTION_UP, so it also sends
     * the code input.
     */
    private static class DeleteTouchListener implements OnTouchListener {
        private KeyboardController keyboard = KeyboardController.EMPTY;

        public void setKeyboard(KeyboardController keyboard) {
            this.keyboard = keyboard;
        }

        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onPress(v);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onRelease(v);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();
                    if (x < 0f || v.getWidth() < x || y < 0f || v.getHeight() < y) {
                        onCancel(v);
                    }
                    return true;
            }
            return false;
        }

        private void onPress(GLView v) {
            final int code = -5;
            keyboard.onPressKey(code, 7, 0, true);
            v.setPressed(true);
        }

        private void onRelease(GLView v) {
            final int code = -5;
            keyboard.onCodeInput(code,
                    -1, -1, false);
            keyboard.onReleaseKey(code, false);
            v.setPressed(false);
        }

        private void onCancel(GLView v) {
        }
    }

    /**
     * Sends only the press, on ACTION_DOWN. Returning false lets normal click handling continue,
     * so onClick sends the code input and release when the tap completes.
     */
    private class AlphabetTouchListener implements OnTouchListener {

        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            if (event.getActionMasked() != MotionEvent.ACTION_DOWN) return false;
            Object tag = v.getTag();
            if (!(tag instanceof Integer)) {
                return false;
            }

            int keyCode = (Integer) tag;

            if (keyboardListener != null) {
                keyboardListener.onPressKey(keyCode, 10, 0, true);
            }
            return false;
        }
    }

    /**
     * Switches between the full and the single-character grid on ACTION_UP or ACTION_CANCEL. The
     * single-character list is passed with its size as the offset, and the full list with
     * suggestionOffset, matching refreshSuggestions.
     */
    private class AllOrSingleTouchListener implements OnTouchListener {
        private KeyboardController keyboard = KeyboardController.EMPTY;

        public AllOrSingleTouchListener() {
        }

        @Override
        public boolean onTouch(GLView v, MotionEvent event) {
            int action = event.getActionMasked();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    onPress(v);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    onRelease(v);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    final float x = event.getX();
                    final float y = event.getY();
                    if (x < 0f || v.getWidth() < x || y < 0f || v.getHeight() < y) {
                        onCancel(v);
                    }
                    return true;
            }
            return false;
        }

        private void onPress(GLView v) {
            InputEventDispatcher.getInstance().dispatch(1, MoreSuggestionPalettesView.this);
            v.setPressed(true);
        }

        private void onRelease(GLView v) {
            v.setPressed(false);
            singleCharMode = !singleCharMode;
            if (singleCharMode) {
                showSuggestions(singleCharSuggestions, singleCharSuggestions.size(), 5);
            } else {
                showSuggestions(suggestions, suggestionOffset, 5);
            }
            updateAllOrSingleLabels();
        }

        private void onCancel(GLView v) {
        }
    }

    /**
     * Called from onClick when the tapped view's key code is -14, before that code is sent to the
     * keyboard.
     */
    public interface CloseListener {
        void onClose();
    }

    /**
     * May be null. Taps outside edit mode are then ignored.
     */
    public void setSuggestionListener(SuggestionListener suggestionListener) {
        this.suggestionListener = suggestionListener;
    }

    public void setCloseListener(CloseListener listener) {
        this.closeListener = listener;
    }

    @Override
    public GLView getView() {
        return this;
    }

    @Override
    public void onHide() {

    }
}
