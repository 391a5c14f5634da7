/*
 * Serves the five DIY panel pages to a ViewPager: each DiyPage is made on first instantiation and
 * cached by position, and later instantiations reuse the cached page but ask it for a new view.
 * Positions 0 to 3 map to the background, effect, font and layout pages, and position 4 to a
 * placeholder page. releasePages destroys every cached page and empties the cache.
 */
package com.cmcm.keyboard.theme.diy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.keyboard.theme.diy.DiyPanelController;
import com.cmcm.keyboard.theme.diy.pager.DiyBackgroundPage;
import com.cmcm.keyboard.theme.diy.pager.DiyEffectPage;
import com.cmcm.keyboard.theme.diy.pager.DiyFontPage;
import com.cmcm.keyboard.theme.diy.pager.DiyLayoutPage;
import com.cmcm.keyboard.theme.diy.pager.DiyPage;
import com.cmcm.keyboard.theme.diy.pager.DiyPlaceholderPage;

public class DiyPagerAdapter extends PagerAdapter {

    private final Context context;
    private final DiyPanelController controller;
    private final SparseArray<DiyPage> pages;
    /**
     * Only its length is read, which sets the page count to five.
     */
    private final int[] pageTypes;

    public DiyPagerAdapter(Context context,
            DiyPanelController controller) {
        this.context = context;
        this.controller = controller;
        pages = new SparseArray<>();
        pageTypes = new int[] {0, 1, 2, 3, 4};
    }

    @Override
    public int getCount() {
        return pageTypes.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DiyPage page;
        if (pages.get(position) == null) {
            page = createPage(container, position);
            page.setPosition(position);
            pages.put(position, page);
        } else {
            page = pages.get(position);
        }
        // createView runs on every instantiation, even for a cached page; destroyItem removes only
        // the view, so the page object stays in the cache.
        View view = page.createView(container, position);
        container.addView(view);
        return view;
    }

    public SparseArray<DiyPage> getPages() {
        return pages;
    }

    private DiyPage createPage(ViewGroup container, int position) {
        DiyPage page;
        switch (position) {
            case 0:
                page = new DiyBackgroundPage();
                break;
            case 1:
                page = new DiyEffectPage();
                break;
            case 2:
                page = new DiyFontPage();
                break;
            case 3:
                page = new DiyLayoutPage();
                break;
            default:
                page = new DiyPlaceholderPage();
        }
        // Without a controller the page is returned with none set.
        if (controller != null && page != null) {
            page.setController(controller);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public DiyPage getPage(int position) {
        // Returns null once position reaches the number of cached pages; below that,
        // SparseArray.get returns null for a position not cached yet.
        if (position < 0 || pages == null || pages.size() <= position) {
            return null;
        }
        return pages.get(position);
    }

    public void releasePages() {
        if (pages != null) {
            for (int i = 0; i < pages.size(); i++) {
                pages.get(pages.keyAt(i)).destroy();
            }
            pages.clear();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == object;
    }
}
