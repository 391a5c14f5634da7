/*
 * Drives the live keyboard preview on the theme DIY screen. It inflates and registers a GL
 * keyboard panel view, and most apply methods (skin, theme item, font, custom theme, background,
 * color or alpha option) store the chosen ids in fields, then run main-thread work that updates
 * the panel and calls the caller's DiyApplyCallback. previewTheme rebuilds the preview through an
 * asynchronous builder and recreates the panel when it finishes, guarded by the applying flag. The
 * stored ids feed the getters and uploadTheme, which zips preview images and starts UploadService.
 * Unlock requests show an overlay inside the activity's content container and report the outcome
 * through UnlockCallback.
 */
package com.cmcm.keyboard.theme.diy;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.inputmethod.keyboard.KeyboardLayoutSet;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.android.inputmethod.theme.a.a_2;
import com.android.inputmethod.theme.g;
import com.cm.kinfoc.MccHelper;
import com.cmcm.gl.engine.GLViewRegistry;
import com.cmcm.gl.view.GLView;
import com.cmcm.gl.view.LayoutInflater;
import com.cmcm.gl.widget.GLFrameLayout;
import com.cmcm.keyboard.theme.ThemeResources;
import com.cmcm.keyboard.theme.diy.listener.DiyApplyCallback;
import com.cmcm.keyboard.theme.diy.listener.DiyPanelListener;
import com.cmcm.keyboard.theme.diy.listener.DiyPreviewController;
import com.cmcm.keyboard.theme.diy.util.ZipUtils;
import com.cmcm.keyboard.theme.diy.widget.DiyKeyboardPanelView;
import com.cmcm.keyboard.theme.diy.widget.DiyUnlockView;
import com.telbenex.common.data.api.diy.entity.ThemeDiyItem;
import com.telbenex.common.data.api.diy.entity.UploadParams;
import com.telbenex.keyboard.commonutils.AppContextHolder;
import com.telbenex.keyboard.commonutils.DeviceUtils;
import com.telbenex.keyboard.commonutils.ImageUtils;

import java.io.File;
import java.io.FilenameFilter;

public class DiyPanelController implements DiyPreviewController, DiyPanelListener {

	/**
	 * Receives the result of requestUnlock: onUnlock when the overlay closes unlocked,
	 * onUnlockDismissed when it closes without unlocking; neither fires if the activity is
	 * finishing.
	 */
	public static interface UnlockCallback {
		public void onUnlock(int position, ThemeDiyItem  item);
		public void onUnlockDismissed(int position, ThemeDiyItem item);
	}

	/**
	 * Path handed back by the preview builder in previewTheme; releasePanel passes it to b.h when
	 * the panel is torn down.
	 */
	private String cachedPreviewPath = null;


	private final ThemeDiyActivity activity;

	private DiyKeyboardPanelView panelView;
	/**
	 * Set by loadSkin from the loaded skin's d field, or null when no skin object was loaded.
	 */
	private String themePreviewPath;


	private String themeId ;
	/**
	 * Default font color as ARGB; uploadTheme sends it as a signed decimal string, so this default
	 * becomes "-10658467".
	 */
	private int colorValue = 0xFF5D5D5D;
	/**
	 * Becomes true on the first color option and never resets here; it gates icon tinting in
	 * applyThemeItem.
	 */
	private boolean customColorSet;
	private int alphaValue = 0xff;
	private String soundId = "";
	private String fontId = "214";
	private String bgId = "-1";
	private String downloadBgPath;
	/**
	 * Re-entrancy guard for previewTheme: calls made while a preview is building are dropped, not
	 * queued.
	 */
	private boolean applying;
	private int panelMode;
	private String savedName;
	private String skinId;
	private String templateId = "187";
	private String skinName = "default";
	private String effectId = "0";
	/**
	 * True once the panel has been shown or rebuilt, false after hidePanel; setPanelMode asks the
	 * activity to re-layout only while it is true.
	 */
	private boolean panelReady;
	private String themeTitle = "";
	private String wallpaperId = "-1";

	private DiyUnlockView unlockView = null;
	/**
	 * Every deferred panel update is posted here so view changes happen on the main thread;
	 * releasePanel clears its queue.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());


	public DiyPanelController(ThemeDiyActivity activity) {
		this.activity = activity;
	}


	/**
	 * Builds the preview with every parameter null, which also recreates the panel once the
	 * builder reports back.
	 */
	public void applyDefault(DiyApplyCallback ready) {
		previewTheme(null, null, null, null, null, ready);
	}

	public DiyKeyboardPanelView createPanelView() {
		// Releases the previous panel so repeated previews do not keep two live GL views.
		if (panelView != null) {
			panelView.release();
		}

		DiyKeyboardPanelView keyboardView = (DiyKeyboardPanelView) LayoutInflater.from(activity.getApplicationContext()).inflate(ThemeResources.layout.theme_diy_keyboard, null);
		keyboardView.setController(this);

		// The panel is registered with the GL view registry; releasePanel unregisters it.
		GLViewRegistry.getInstance().register(keyboardView);

		GLFrameLayout.LayoutParams params = (GLFrameLayout.LayoutParams) keyboardView.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.BOTTOM;
		keyboardView.setLayoutParams(params);

		panelView = keyboardView;
		// Re-applies the stored mode to the new view, because setPanelMode ignores calls made
		// while no panel exists.
		setPanelMode(panelMode);
		return keyboardView;
	}

	@Override
	public void loadSkin(final String skinPath, String wallpaper, String bgId, final DiyApplyCallback callback) {
		// The ids are stored at once, even when the panel is missing and the visual update is
		// skipped.
		this.bgId = bgId;
		wallpaperId = wallpaper;
		Runnable run = new Runnable() {

			@Override
			public void run() {
				// Checked inside the runnable because the panel may be released between posting
				// and running.
				if (panelView == null) {
					return;
				}
				refreshSuggestionStrip();
                
                
                final com.android.inputmethod.theme.a.b.b_2 skin = null != skinPath? com.android.inputmethod.theme.a.b.i(skinPath) : null;

                animateHide(null);
                // Three cases: a loaded skin supplies its own backgrounds; a null path restores
                // the default drawables by name; a non-null path that yields no skin leaves the
                // background unchanged.
                if (null != skin){                    
                    panelView.setKeyboardBackground(skin.a, skin.b, skin.c);
                } else if (null == skinPath){
                	// Default drawables are looked up by resource name in the context returned by
                	// g.a().n(), not through the R class.
                	Context ctx = g.a().n();
                	Resources res = g.a().n().getResources();
                    Drawable bgDrawable = res.getDrawable(res.getIdentifier("keyboard_background", "drawable", ctx.getPackageName()));
                    Drawable suggestStrip = res.getDrawable(res.getIdentifier("btn_keyboard_suggest_strip", "drawable", ctx.getPackageName()));
                    Drawable cloudSuggestStrip = res.getDrawable(res.getIdentifier("btn_keyboard_cloud_suggest_strip", "drawable", ctx.getPackageName()));
                    panelView.setKeyboardBackground(bgDrawable, suggestStrip, cloudSuggestStrip);
                }


                // Cleared to null whenever no skin object was produced, including the default
                // case.
                themePreviewPath = null != skin? skin.d: null;
				panelView.invalidate();
				// The callback is optional here, unlike in applyFont.
				if (callback != null) {
					callback.onApplied();
				}
			}
		};

		// Runs inline when already on the main thread so the callback fires synchronously;
		// otherwise the same work is posted.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			run.run();
		} else {
			mainHandler.post(run);
		}

	}

	private void refreshSuggestionStrip() {
		if (panelView == null) {
			return;
		}

		SuggestionStripView strip = (SuggestionStripView) panelView.findViewById(ThemeResources.id.suggestion_strip_view);
		if (strip != null) {
			strip.n();
		}

		// Resets the keyboard after the suggestion strip so the rebuilt keys pick up the new skin.
		panelView.resetKeyboard();
	}

	@Override
	public void applyFont(final String skinId, String fontId, final Typeface typeface, final DiyApplyCallback callback) {
		// Stored before posting, so getters report the new font even if the panel update is
		// skipped.
		this.skinId = skinId;
		this.fontId = fontId;


		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (panelView == null) {
					return;
				}

				animateHide(null);
				panelView.setKeyTypeface(typeface);
				panelView.invalidate();

				callback.onApplied();
			}
		});
	}

	@Override
	public void applyThemeItem(String skinId, ThemeDiyItem themeDiyItem, final DiyApplyCallback callback) {

		// Returns without calling the callback or storing skinId and template when no panel
		// exists.
		if ( panelView == null )
			return ;
		Context ctx = com.android.inputmethod.theme.g.a().n();
		Drawable suggestStrip = null;
		Drawable kbdSettingDrawable = null;
		Drawable kbdDiyDrawable = null;
		Drawable kbdSmileyDrawable = null;
		Drawable kbdSearchDrawable = null;
		Drawable kbdDropBackDrawable = null;
		Drawable kbdDropBackTextDrawable = null;
		Drawable kbdAtDrawable = null;
		Drawable kbdSymbolDrawable = null;
		Drawable kbdLFunDrawable = null;


		// Key backgrounds are only replaced when the theme context is an a_2; otherwise only the
		// fields and the function icons below change.
		if ( ctx instanceof a_2) {
			a_2 themeContext = (a_2)ctx;
			StateListDrawable spacebarBackground = themeContext.o(skinId);
			StateListDrawable backgroundDrawable = themeContext.l(skinId);

			Drawable keyBackgroundDrawable = themeContext.j(skinId);
			// Each optional drawable falls back to the general key background when it is null or
			// has no current state drawable; the same rule repeats for the strips and popup keys
			// below.
			keyBackgroundDrawable = null!= keyBackgroundDrawable && null != keyBackgroundDrawable.getCurrent()? keyBackgroundDrawable: backgroundDrawable;

			StateListDrawable spacebarBackgroundInactive = backgroundDrawable;

			themeContext.m(skinId);

			Drawable backgroundSuggestStripDrawable = themeContext.f(skinId);
			backgroundSuggestStripDrawable = null!= backgroundSuggestStripDrawable && null != backgroundSuggestStripDrawable.getCurrent()? backgroundSuggestStripDrawable: backgroundDrawable;

			Drawable backgroundSuggestTextDrawable = themeContext.d(skinId);
			backgroundSuggestTextDrawable = null != backgroundSuggestTextDrawable && null != backgroundSuggestTextDrawable.getCurrent()? backgroundSuggestTextDrawable: backgroundDrawable;

			Drawable backgroundSuggestSeparatorDrawable = themeContext.e(skinId);
			backgroundSuggestSeparatorDrawable = null != backgroundSuggestSeparatorDrawable && null != backgroundSuggestSeparatorDrawable.getCurrent()? backgroundSuggestSeparatorDrawable: backgroundDrawable;

			StateListDrawable backgroundSuggestionStrip = themeContext.i(skinId);
			Drawable backgroundSymbolStrip = themeContext.g(skinId);
			backgroundSymbolStrip = null != backgroundSymbolStrip && null != backgroundSymbolStrip.getCurrent()? backgroundSymbolStrip: backgroundDrawable;

			Drawable backgroundPopupKey = themeContext.q(skinId);
			backgroundPopupKey = null != backgroundPopupKey && null != backgroundPopupKey.getCurrent()? backgroundPopupKey: backgroundDrawable;

			Drawable backgroundEmojiPopupKey = themeContext.r(skinId);
			backgroundEmojiPopupKey = null != backgroundEmojiPopupKey && null != backgroundEmojiPopupKey.getCurrent()? backgroundEmojiPopupKey: backgroundDrawable;

			Drawable backgroundFunKey = themeContext.k(skinId);

			StateListDrawable backgroundFunKeyPressed = themeContext.n(skinId);

			// Icons come from image files in the skin directory, or from app resources when skinId
			// is null; see loadDrawable.
			suggestStrip = loadDrawable(skinId, "btn_keyboard_skin");
			kbdSettingDrawable = loadDrawable(skinId, "sym_keyboard_settings");
			kbdSmileyDrawable = loadDrawable(skinId, "sym_keyboard_smiley");
			kbdSearchDrawable = loadDrawable(skinId, "btn_keyboard_search");
			kbdDropBackDrawable = loadDrawable(skinId, "sym_keyboard_settings");
			kbdDropBackTextDrawable = loadDrawable(skinId, "sym_keyboard_settings");
			kbdAtDrawable = loadDrawable(skinId, "sym_keyboard_shift");
			kbdSymbolDrawable = themeContext.p(skinId);
			kbdLFunDrawable = loadDrawable(skinId, "sym_keyboard_go");
			kbdDiyDrawable = loadDrawable(skinId, "sym_keyboard_123");

			panelView.setKeyBackgrounds(spacebarBackground, backgroundDrawable,

					keyBackgroundDrawable,  spacebarBackgroundInactive,

					backgroundSuggestStripDrawable, backgroundSuggestSeparatorDrawable, backgroundSymbolStrip,

					backgroundSuggestionStrip, backgroundSuggestTextDrawable, backgroundFunKey, backgroundFunKeyPressed,

					kbdDiyDrawable, kbdAtDrawable, kbdSymbolDrawable, kbdLFunDrawable,

					backgroundPopupKey, backgroundEmojiPopupKey);

		}
		this.themeId = skinId;
		// A null item resets the template to its default id; a non-null item uses its id as is.
		this.templateId = null == themeDiyItem? "187": themeDiyItem.id;
		if(null != themeDiyItem && !TextUtils.isEmpty(themeDiyItem.downloadUrl)){
			// Keeps the last path segment of the URL, so ".../skins/abc.zip" gives "abc.zip"; a
			// URL with no slash is kept whole because lastIndexOf returns -1 and the substring
			// starts at 0.
			skinName = themeDiyItem.downloadUrl.substring(themeDiyItem.downloadUrl.lastIndexOf("/")+1);
		}
		themeTitle = null == themeDiyItem? "": themeDiyItem.title;

		// Final copies let the posted runnable read the icons loaded on the calling thread.
		final Drawable f_suggestStrip = suggestStrip;
		final Drawable f_kbdSettingDrawable = kbdSettingDrawable;
		final Drawable f_kbdSmileyDrawable = kbdSmileyDrawable;
		final Drawable f_kbdSearchDrawable = kbdSearchDrawable;
		final Drawable f_kbdDropBackDrawable = kbdDropBackDrawable;
		final Drawable f_kbdDropBackTextDrawable = kbdDropBackTextDrawable;
		Runnable task = new Runnable() {

			@Override
			public void run() {
				animateHide(null);
				Drawable suggestStrip = f_suggestStrip;
				Drawable kbdSettingDrawable = f_kbdSettingDrawable;
				Drawable kbdSmileyDrawable = f_kbdSmileyDrawable;
				Drawable kbdSearchDrawable = f_kbdSearchDrawable;
				Drawable kbdDropBackDrawable = f_kbdDropBackDrawable;
				Drawable kbdDropBackTextDrawable = f_kbdDropBackTextDrawable;
				
				// 已设置自定义颜色时，为功能图标着色
				if (customColorSet && g.a().o() && com.android.inputmethod.theme.a.b.j(skinName)) {
					int color = g.a().p();
					// Tinting always starts from the untinted originals, so reapplying never tints
					// an already tinted icon.
					kbdSettingDrawable = g.a().a(AppContextHolder.getInstance().getContext(), f_kbdSettingDrawable, color);
					suggestStrip = g.a().a(AppContextHolder.getInstance().getContext(), f_suggestStrip, color);
					kbdSmileyDrawable = g.a().a(AppContextHolder.getInstance().getContext(), f_kbdSmileyDrawable, color);
					kbdSearchDrawable = g.a().a(AppContextHolder.getInstance().getContext(), f_kbdSearchDrawable, color);
					kbdDropBackDrawable = g.a().a(AppContextHolder.getInstance().getContext(), f_kbdDropBackDrawable, color);
					kbdDropBackTextDrawable = g.a().a(AppContextHolder.getInstance().getContext(), f_kbdDropBackTextDrawable, color);
				}

				panelView.setFunctionIcons(kbdSettingDrawable, suggestStrip, kbdSmileyDrawable, kbdSearchDrawable,
						kbdDropBackTextDrawable, kbdDropBackDrawable);
				panelView.invalidate();

				callback.onApplied();
			}
		};

		mainHandler.post(task);

	}

	@Override
	public void applyCustomTheme(final String name, String soundId, final DiyApplyCallback callback) {
		Context ctx = g.a().n();
		// Only an a_2 context receives the name; the fields and the posted callback are handled
		// either way.
		if (ctx instanceof a_2) {
			((a_2) ctx).c(name);
		}

		this.savedName = name;
		this.soundId = soundId;

		g.a().j();
		com.android.inputmethod.latin.a_2.a().b();
		
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				animateHide(null);	
				callback.onApplied();
			}
		});
	}

	public void previewTheme(final String path, String effect, String themeID,String alphaValue, String colorValue, final DiyApplyCallback callback) {

		// A second call while a preview is building is dropped without calling its callback.
		if ( applying )
			return;

		applying = true;

		final Runnable run = new Runnable() {
			@Override
			public void run() {
				// With a callback the panel is rebuilt from scratch; without one it is only
				// redrawn, and the guard is lifted 100 ms later so rapid repeat calls within that
				// window are still dropped.
				if ( callback != null ) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {

							KeyboardLayoutSet.b();
							createPanelView();
							callback.onApplied();
							// The guard is cleared only after the new panel exists and the
							// callback has run.
							applying = false;
							panelReady = true;
							activity.refreshPanelLayout();
						}
					});
				} else {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							panelView.invalidate();
							mainHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									applying = false;
								}
							}, 100);

						}
					});
				}
			}
		};

		// The builder takes both the string arguments and the controller's current color, alpha
		// and skinName check; it reports the built preview path asynchronously through c.a.
		new com.android.inputmethod.theme.a.b.a_2(this.activity).a("preview").b(path).c(effect).d(themeID).e(alphaValue).f(colorValue).a(this.colorValue).a(com.android.inputmethod.theme.a.b.j(skinName)).b(this.alphaValue).b(true).a(new com.android.inputmethod.theme.a.b.c() {
			@Override
			public void a(String path) {
				// The path is stored before run so getCachedPreviewPath already returns it when
				// the callback fires.
				cachedPreviewPath = path;

				g.a().a(activity, cachedPreviewPath, false);
				run.run();
			}
		});
	}

	public String getPreviewPath() {
		return themePreviewPath;
	}

	public String getThemeId() {
		return themeId;
	}

	public String getDownloadBgPath() {
		return downloadBgPath;
	}

	public String getEffectId() {
		return effectId;
	}


	public int getColorValue() {
		return colorValue;
	}

	public boolean isCustomColorSet() {
		return customColorSet;
	}

	public int getAlphaValue() {
		return alphaValue;
	}

	public String getSkinId() {
		return skinId;
	}

	public String getSavedName() {
		return savedName;
	}

	public String getSoundId() {
		// Empty or null ids map to defaults here, so uploadTheme never sends null for these
		// fields.
		return TextUtils.isEmpty(soundId) ? "" : soundId;
	}

	public String getWallpaperId() {
		return TextUtils.isEmpty(wallpaperId) ? "" : wallpaperId;
	}

	public String getBgId() {
		// Empty also maps to "-1", the value that makes uploadTheme return without uploading.
		return TextUtils.isEmpty(bgId) ? "-1" : bgId;
	}

	public String getThemeTitle() {
		return themeTitle;
	}

	public String getFontId() {
		return TextUtils.isEmpty(fontId) ? "214" : fontId;
	}

	public String getTemplateId() {
		return TextUtils.isEmpty(templateId) ? "187" : templateId;
	}

	public String getSkinName() {
		return TextUtils.isEmpty(skinName) ? "" : skinName;
	}

	@Override
	public String getCachedPreviewPath() {
		return cachedPreviewPath;
	}

	@Override
	public void hidePanel() {
		// panelReady turns false at once, not when the hide animation ends, and the activity is
		// told even when no panel exists.
		if (panelView != null) {
			panelView.playHideAnimation(null);
		}
		panelReady = false;
		activity.onPanelHidden();
	}

	@Override
	public void applyOption(int option, int value, Object extra) {

		if ( panelView == null )
			return;
		Context ctx = g.a().n();
		// Option 2 sets the text color, option 1 the alpha; extra must be an Integer, since the
		// cast and unboxing throw on other types or null.
		switch ( option ) {
			case 2:
				// The color is recorded even when the context is not an a_2 and nothing is
				// redrawn.
				customColorSet = true;
				colorValue = (Integer)extra;
				if ( ctx instanceof a_2 ) {
					// Decided from skinName at this moment, so a later theme item with another
					// download name can change it.
					boolean expert = com.android.inputmethod.theme.a.b.j(skinName);
					a_2 themeContext = (a_2)ctx;
					themeContext.a(colorValue);
					themeContext.b(skinName);
					panelView.applyTextColor(colorValue, expert);
					panelView.postInvalidate();
				}
				break;
			case 1:
				alphaValue = (Integer)extra;
				if ( ctx instanceof a_2 ) {
					((a_2)ctx).b(alphaValue);
					panelView.postInvalidate();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void setPanelMode(int panelMode) {
		// Returns before storing the mode, so a mode set before the panel exists is lost;
		// createPanelView re-applies only the previously stored mode.
		if (panelView == null) {
			return;
		}
		this.panelMode = panelMode;
		switch (panelMode) {
			// Modes 0, 3 and 4 share the default layout; unknown modes store the value but change
			// nothing.
			case 0:
			case 3:
			case 4:
				panelView.switchToDefaultMode();
				break;
			case 2:
				panelView.switchToFontMode();
				break;
			case 1:
				panelView.switchToTemplateMode();
				break;
			default:
				break;
		}

		if (panelReady) {
			activity.refreshPanelLayout();
		}
	}

	@Override
	public void applyBackground(final String path, String effectId, final DiyApplyCallback callback) {
		this.downloadBgPath = path;
		this.effectId = effectId;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {

				if (panelView == null) {
					return;
				}
				(( com.android.inputmethod.theme.a_2) g.a().b()).a(path == null);

				panelView.invalidate();
				// Here the callback runs before the panel animation starts, the reverse of most
				// other apply methods.
				if (callback != null)
					callback.onApplied();
				animateHide(null);
			}
		});
	}

	public boolean isPanelVisible() {
		// True only when the panel has a height and its translationY equals that height; for a 300
		// px panel, translationY must be exactly 300.
		return panelView != null && panelView.getHeight() != 0 && panelView.getHeight() == panelView.getTranslationY();
	}

	public void animateHide(View view) {
		if (panelView == null) {
			return;
		}

		// Plays the panel's show animation; when it ends the panel counts as ready and the
		// activity re-lays out.
		panelView.playShowAnimation(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				panelReady = true;
				activity.refreshPanelLayout();
			}
		});
	}

	public int getPanelState() {
		// Reads the panel directly, so it requires a created panel.
		return panelView.getPanelState();
	}
	public void releasePanel() {
		if (panelView != null) {
			panelView.release();
			panelView.removeAllViews();
		}

		// Passes the cached preview path to b.h; the field keeps its value afterwards.
		if (cachedPreviewPath != null) {
			com.android.inputmethod.theme.a.b.h(cachedPreviewPath);
		}

		GLViewRegistry.getInstance().unregister(panelView);

		LayoutInflater.release(activity.getApplicationContext());

		if (mainHandler != null) {
			// Drops every pending posted update, so callbacks of apply calls still waiting on the
			// handler never fire.
			mainHandler.removeCallbacksAndMessages(null);
		}

		com.android.inputmethod.keyboard.glEffect.b.a.a_2.b().e();
	}



	public void buildBitmapCache(GLView.OnBuildBitmapCacheListener callback) {
		if (panelView == null) {
			return;
		}
		// Builds the bitmap from the diy_keyboard_group container, not from the whole panel; the
		// listener receives the result.
		GLView mainContainer = panelView.findViewById(ThemeResources.id.diy_keyboard_group);
		mainContainer.buildDrawingBitmap(callback);
	}

	private Drawable loadDrawable(String skinPath, final String name) {

		// With no skin directory the name is resolved as an app drawable; an unknown name yields
		// id 0, whose getDrawable throws and is caught, so the result is null.
		if ( skinPath == null ) {
			Context ctx = g.a().n();
			if ( ctx instanceof a_2) {
				int id = ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
				try {
					return ctx.getResources().getDrawable(id);
				} catch ( Exception ignored ) {
				}
			}
			return null;
		}


		File skinDir = new File(skinPath);
		File[] files = skinDir.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Matches the name followed by a dot, so "sym_keyboard_go.png" matches but
				// "sym_keyboard_go_x.png" does not.
				if (filename.startsWith(name+".")) {
					return true;
				}
				return false;
			}
		});

		// listFiles returns null when the path is not a readable directory; with several matches
		// the first one in listing order is used.
		if ( files != null && files.length > 0 ) {

			Bitmap icon =  decodeBitmap(files[0].getAbsolutePath());
			// The decoded bitmap may be null, in which case the drawable wraps no bitmap rather
			// than returning null.
			return new BitmapDrawable(activity.getResources(), icon);
		}

		return null;
	}
	private Bitmap decodeBitmap(String filePath) {

		try {
			if (TextUtils.isEmpty(filePath)) {
				return null;
			}

			File file = new File(filePath);
			if (!file.exists()) {
				return null;
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Images are treated as authored at 480 dpi and scaled to the screen density, so a 480
			// px wide icon decodes 240 px wide on a 240 dpi screen.
			options.inDensity = 480;
			options.inScreenDensity = activity.getResources().getDisplayMetrics().densityDpi;
			options.inTargetDensity = activity.getResources().getDisplayMetrics().densityDpi;
			options.inScaled = true;
			return BitmapFactory.decodeFile(filePath, options);
		} catch ( Exception e ) {
			e.printStackTrace();
			return null;
		}

	}

	public void uploadTheme(String name) {

		// No upload happens while the background id is "-1" or empty.
		if ("-1".equals(getBgId()))
			return;

		boolean hasWallpaper = "0".equals(getBgId()) ;
		File preview = com.android.inputmethod.theme.a.b.e(name);
		String thumbnailPath = com.android.inputmethod.theme.a.b.h() + File.separator + "thumbnail.jpg";

		// The compressed copy replaces the preview reference; a missing preview keeps the original
		// reference, which may be null, in the zip list.
		if ( preview != null && preview.exists() ) {
			ImageUtils.compressImage(preview.getAbsolutePath(), thumbnailPath, 720, 502);
			preview = new File(thumbnailPath);
		}

		File[] files = null;

		// Background id "0" adds three more files after the preview: two from b.c and b.d, then
		// the file from b.e.
		if (hasWallpaper) {
			File screenshot = com.android.inputmethod.theme.a.b.e();
			File watermarkPath = com.android.inputmethod.theme.a.b.c();
			File watermarkScreenshotPath = com.android.inputmethod.theme.a.b.d();
			files = new File[] {preview , watermarkPath, watermarkScreenshotPath, screenshot};
		} else {
			files = new File[] { preview };
		}

		File zipFile = com.android.inputmethod.theme.a.b.f();
		boolean result = ZipUtils.zip(files, zipFile);
		// Nothing is uploaded and no error is reported when zipping fails.
		if (result) {
			UploadParams params = new UploadParams();
			params.title = com.android.inputmethod.theme.a.b.b(name);
			params.packageName = activity.getPackageName();
			String mcc = MccHelper.getMcc(activity);
			// Missing mcc or Android id are sent as "0".
			params.mcc = TextUtils.isEmpty(mcc) ? "0" : mcc;
			String aid = DeviceUtils.getAndroidId();
			params.aid = TextUtils.isEmpty(aid) ? "0" : aid;
			params.templateId = getTemplateId();
			// Numbers are sent as decimal strings: the default alpha gives "255".
			params.templateAlpha = "" + getAlphaValue();
			params.fontId = getFontId();
			params.fontColor = "" + getColorValue();
			params.soundId = getSoundId();
			params.effectId = getEffectId();
			params.bgMode = hasWallpaper ? "2" : "1";
			params.bgId = getBgId();
			params.email = activity.getEmail();
			params.ver = com.android.inputmethod.theme.a.b.a(activity);
			// The upload itself runs in UploadService, which receives the params and the zip path.
			Intent intent = new Intent(activity, UploadService.class);
			intent.putExtra("upload_params", params);
			intent.putExtra("path", zipFile.getAbsolutePath());
			activity.startService(intent);
		}
	}

	@Override
	public void applyForType(final Runnable run) {

		DiyApplyCallback ready = new DiyApplyCallback() {
			@Override
			public void onApplied() {
				run.run();
				dismissUnlockDialog();
			}
		};

		// Resets only the current tab's aspect to its default values; after that reset finishes,
		// the runnable runs and the unlock overlay is removed. Unknown tabs do nothing, so the
		// runnable never runs.
		switch (activity.getCurrentTab()) {
			case 0:
				loadSkin(null, "-1", "-1", ready);
				break;
			case 1:
				applyThemeItem(null, null, ready);
				break;
			case 2:
				applyFont(null, "214", Typeface.DEFAULT, ready);
				break;
			case 3:
				applyCustomTheme(null, "", ready);
				break;
			case 4:
				applyBackground(null, "0", ready);
				break;
			default:
				break;
		}
	}

	private void showUnlockDialog() {
		// Removes any overlay already shown, so at most one unlock view sits in the container.
		dismissUnlockDialog();

		ViewGroup container = activity.getContentContainer();
		unlockView = (DiyUnlockView) android.view.LayoutInflater.from(activity).inflate(ThemeResources.layout.diy_unlock_dialog,container, false);
		container.addView(unlockView);
	}

	private void dismissUnlockDialog() {
		if (unlockView == null) {
			return;
		}

		ViewGroup container = activity.getContentContainer();
		container.removeView(unlockView);
		unlockView = null;
	}

	@Override
	public void requestUnlock(final int position, final ThemeDiyItem item, final UnlockCallback callback) {
		showUnlockDialog();

		// Panel state 0 is passed when no panel exists, so the overlay can be set up before the
		// panel is created.
		unlockView.setup(activity.getCurrentTab(), item, panelView ==  null? 0: panelView.getPanelState());
		unlockView.setOnCloseCallback(new DiyUnlockView.OnCloseCallback() {
			@Override
			public void onClose(boolean unlocked) {
				if (!unlocked) {
					onUnlockSkipped(position, item, callback);
				} else {
					onUnlocked(position, item, callback);
					// The panel animation runs only after an unlock, after the callback has been
					// told.
					animateHide(null);
				}
			}
		});

	}

	private void onUnlocked(int position, ThemeDiyItem item, UnlockCallback callback) {
		// When the activity is finishing the overlay is left in place and the callback is not
		// called.
		if (activity.isFinishing()) {
			return;
		}

		dismissUnlockDialog();
		callback.onUnlock(position, item);

		try {
			// The toast is shown last, and any exception it throws is swallowed so it cannot undo
			// the unlock already reported.
			Toast.makeText(activity, ThemeResources.string.unlock_success_toast, Toast.LENGTH_SHORT).show();
		} catch ( Exception ignored ) {
		}
	}



	private void onUnlockSkipped(int position, ThemeDiyItem item, UnlockCallback callback) {

		// Same finishing check as onUnlocked, so a closing activity gets neither callback.
		if (activity.isFinishing()) {
			return;
		}

		dismissUnlockDialog();
		callback.onUnlockDismissed(position, item);
	}

}
