/*
 * A PagerAdapter whose pages are bare ImageViews, one for each preview URL. Each page starts an
 * OkHttp download when it is built. The callback decodes the body on OkHttp's thread and posts the
 * bitmap to the main thread through handler. Every call is kept in calls so release can cancel
 * downloads that are still running after the pager lets the adapter go.
 */
package com.cmcm.keyboard.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbenex.common.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import panda.keyboard.emoji.theme.view.OnOffViewPager;

/**
 * The theme detail's preview pages: one image a page, fetched from its URL.
 */
public class ThemePreviewAdapter extends PagerAdapter {

    private final Context context;
    /**
     * OkHttp callbacks run off the main thread, and views may only be changed on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Calls are never removed when they finish, so the list grows with every page built until
     * release clears it.
     */
    private final List<Call> calls = new ArrayList<>();
    private List<String> previewUrls = new ArrayList<>();

    public ThemePreviewAdapter(Context context) {
        this.context = context;
    }

    public void setPreviewUrls(List<String> previewUrls) {
        this.previewUrls = previewUrls;
    }

    /** Takes this adapter's pages off the pager and stops their downloads. */
    public void release(OnOffViewPager viewPager) {
        // Detaching first makes the pager stop using these pages before their downloads are
        // cancelled.
        viewPager.setAdapter(null);
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }

    @Override
    public int getCount() {
        return previewUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for each page is its ImageView itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The view is added before the download, so the page shows empty until its bitmap arrives.
        container.addView(image);
        Call call = HttpClient.getInstance().getOkHttpClient()
                .newCall(new Request.Builder().url(previewUrls.get(position)).build());
        calls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                byte[] bytes = response.body().bytes();
                // The body is read before the status check. A non-success reply or undecodable
                // bytes give a null bitmap, which clears the image.
                final Bitmap bitmap = response.isSuccessful() ? BitmapFactory.decodeByteArray(bytes, 0, bytes.length) : null;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This can run after the page was removed; it then only sets the bitmap on
                        // a detached view.
                        image.setImageBitmap(bitmap);
                    }
                });
            }
        });
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
