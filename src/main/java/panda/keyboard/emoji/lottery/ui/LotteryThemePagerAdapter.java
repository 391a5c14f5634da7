/*
 * Supplies theme preview pages to a ViewPager. Each page is a new FIT_XY ImageView filled through
 * Glide, and the Glide target is kept as a view tag so destroyItem can clear the load and drop the
 * bitmap. An empty URL list yields three blank placeholder pages. getItemPosition returns
 * POSITION_NONE, so every notifyDataSetChanged recreates all pages.
 */
package panda.keyboard.emoji.lottery.ui;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.inputmethod.latin.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.telbenex.common.imageloader.tag.TagImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LotteryThemePagerAdapter extends PagerAdapter{

    private List<String> imageUrls = new ArrayList<>();

    /**
     * A null list is ignored and the previous list is kept. A non-null list is stored as passed
     * and the pages are rebuilt.
     */
    public void setImageUrls(List<String> imageUrls) {
        if (imageUrls == null)
            return;
        this.imageUrls = imageUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list reports 3 pages, so, for example, an item with no previews still shows
        // three blank slides.
        return imageUrls.size() == 0 ? 3 : imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Placeholder pages get no image, which also avoids indexing into the empty list.
        if (!hasNoUrls()){
            bindThemeImage(imageView, imageUrls.get(position));
        }
        container.addView(imageView);
        return imageView;
    }

    private void bindThemeImage(ImageView themeImageView, String themeUrl) {
        // An empty URL leaves the page blank and untagged, so destroyItem will have nothing to
        // clear for it.
        if (!TextUtils.isEmpty(themeUrl)) {
                Target<Bitmap> loadTarget = loadThemeImage(themeImageView, themeUrl);
                themeImageView.setTag(R.id.lottery_theme_url_tag, loadTarget);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (object instanceof ImageView){
            ImageView view = (ImageView)object;
            container.removeView(view);
            // The tag is null when the page was blank or the load was skipped, and then only
            // removeView runs.
            if (view.getTag(R.id.lottery_theme_url_tag) != null) {
                Target tag = (Target) view.getTag(R.id.lottery_theme_url_tag);
                // The load is cancelled along with the bitmap; the tag stays on the view.
                Glide.with(view.getContext()).clear(tag);
                view.setImageBitmap(null);
            }
        }
    }

    private boolean hasNoUrls() {
        return  imageUrls == null || imageUrls.isEmpty();
    }


    private Target<Bitmap> loadThemeImage(ImageView imageView, String url) {
        // A view already recorded with the same URL is not loaded again. Null is returned, so no
        // target gets tagged.
        if (TagImageLoader.getUrl(imageView) != null && TagImageLoader.isSameUrl(imageView, url)) {
            return null;
        }
        TagImageLoader.setUrl(imageView, url);
        return Glide.with(imageView.getContext())
                .f()
                .a(url)
                .a(RequestOptions.a())
                .a(new RequestListener<Bitmap>(){

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // Both callbacks return false, so Glide goes on with its normal handling
                        // of success and failure.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }
                })
                .a(new com.bumptech.glide.request.a.b(imageView));
    }


    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone forces the pager to recreate pages after each data or
        // layout change.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The ImageView itself serves as the page key returned from instantiateItem.
        return view == object;
    }
}
