/*
 * Supplies the cover tiles of one grid: each ThemeDiyItem becomes a square DIYCoverView sized so
 * six fit across the screen, and an optional loading footer can follow the data. A full bind sets
 * the image, tags the view with a Pair of position and item, and sends clicks to onClick, which
 * records clickedPosition and forwards to the DiySelectionListener. A partial bind takes either a
 * Float download progress or a Bundle and shows or hides the progress bar and the selected mark.
 * selectedPosition and clickedPosition decide whether a full bind may reset those marks.
 */
package com.cmcm.keyboard.theme.diy.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.keyboard.theme.ThemeResources;
import com.cmcm.keyboard.theme.diy.DiySelectionListener;
import com.cmcm.keyboard.theme.diy.DownloadProgressBar;
import com.cmcm.keyboard.theme.diy.widget.DIYCoverView;
import com.cmcm.keyboard.theme.diy.widget.DiyLockClickListener;
import com.telbenex.common.data.api.diy.entity.ThemeDiyItem;
import com.telbenex.common.imageloader.widget.RoundRectGlideImageView;
import com.telbenex.keyboard.commonutils.Logger;
import com.telbenex.keyboard.commonutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class DiyCoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {

    /**
     * Holder for the footer; it is never bound to data.
     */
    private class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private DiySelectionListener itemClickListener;
    private List<ThemeDiyItem> items;
    /**
     * Collects the holders of URL covers as they are created; clearHolders empties it.
     */
    protected List<CoverViewHolder> holders = new ArrayList<>();
    /**
     * Position of the selected cover, or -1; binds compare it with each position to draw the
     * selected state.
     */
    private int selectedPosition = -1;
    private int previousSelectedPosition;
    /**
     * While true, getItemCount adds one footer slot after the data.
     */
    private boolean loadingShown = false;
    /**
     * Position of the cover just clicked; while it matches, a full bind leaves that cover's
     * progress bar and mark unchanged.
     */
    private int clickedPosition = -1;
    private final int itemSize;

    public DiyCoverAdapter(Context context) {
        Resources resources = context.getResources();
        final int screenWidth = resources.getDisplayMetrics().widthPixels;
        final int padding = resources
                .getDimensionPixelSize(ThemeResources.dimen.diy_cover_padding_to_item);
        // Six covers per row with five gaps of 2 * padding each.
        // Example: width 1080 px and padding 6 px give (1080 - 60) / 6 = 170 px per side.
        itemSize = (int) ((screenWidth - (6 - 1) * 2 * padding) / 6f);
        setHasStableIds(true);
    }

    // View types: 2 = cover loaded from url, 3 = local drawable cover, 4 = loading footer
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Types 3 and 4 are not added to holders; type 2 and any unknown type get a URL cover that
        // is added.
        switch (viewType) {
            case 3:
                final DIYCoverView localView = new DIYCoverView(parent.getContext(),
                        ThemeResources.layout.theme_diy_cover_view, 1f);
                localView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
                return new CoverViewHolder(localView);
            case 4:
                final ImageView loadingView = new ImageView(parent.getContext());
                loadingView.setImageResource(ThemeResources.drawable.ic_theme_details_loading);
                return new LoadingViewHolder(loadingView);
            default:
                final DIYCoverView coverView = new DIYCoverView(parent.getContext(),
                        ThemeResources.layout.theme_diy_cover_view, 1f);
                coverView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
                CoverViewHolder holder = new CoverViewHolder(coverView);
                holders.add(holder);
                return holder;
        }
    }

    public void setItems(List<ThemeDiyItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns null for any position outside the data, including the footer slot.
     */
    private ThemeDiyItem getItem(int position) {
        if (position < 0 || position >= getDataCount()) {
            return null;
        }
        return this.items.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        int count = getDataCount();
        if (position >= count || getDataCount() <= 0) {
            return 4;
        } else if (items.get(position).drawableRes == 0) {
            return 2;
        }
        return 3;
    }

    @Override
    public long getItemId(int position) {
        // The footer and any position without an item share the id -1.
        if (getItemViewType(position) == 4) {
            return -1L;
        }
        ThemeDiyItem item = getItem(position);
        if (item == null) {
            return -1L;
        }
        return item.hashCode();
    }

    int getDataCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * The footer is always last: with 5 items it sits at position 5.
     */
    private int getLoadingPosition() {
        return loadingShown ? getItemCount() - 1 : -1;
    }

    public void showLoading() {
        if (loadingShown) {
            return;
        }
        // The flag is set before the notice, so getLoadingPosition and getItemCount already count
        // the footer; if the notice throws, the exception is printed and the flag stays set.
        loadingShown = true;
        try {
            notifyItemInserted(getLoadingPosition());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void hideLoading() {
        if (!loadingShown) {
            return;
        }
        // The position is read before the flag is cleared, because getLoadingPosition returns -1
        // once the flag is false.
        int position = getLoadingPosition();
        loadingShown = false;
        try {
            notifyItemRemoved(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the cover's image, loading cover, progress bar, selected mark and lock icon once,
     * and keeps the item it was last bound to.
     */
    protected class CoverViewHolder extends RecyclerView.ViewHolder {
        private final DIYCoverView coverView;
        private final RoundRectGlideImageView coverImage;
        private final ImageView loadingCover;
        private final DownloadProgressBar progressBar;
        private final ImageView selectedMark;
        private final ImageView lockIcon;
        private ThemeDiyItem item;

        public CoverViewHolder(View coverView) {
            super(coverView);
            this.coverView = (DIYCoverView) coverView;
            this.coverImage = (RoundRectGlideImageView) coverView
                    .findViewById(ThemeResources.id.diy_item_url_image);
            this.loadingCover = (ImageView) coverView
                    .findViewById(ThemeResources.id.diy_item_loading_cover);
            this.progressBar = (DownloadProgressBar) coverView
                    .findViewById(ThemeResources.id.download_progress);
            this.selectedMark = (ImageView) coverView
                    .findViewById(ThemeResources.id.diy_selected_cover);
            this.lockIcon = (ImageView) coverView.findViewById(ThemeResources.id.diy_lock);
            // Taps on the lock icon go to a DiyLockClickListener.
            ViewUtils.apply(lockIcon, new DiyLockClickListener(coverView.getResources()));
        }

        public void bindItem(ThemeDiyItem item) {
            this.item = item;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (itemViewType == 4) {
            return;
        }
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        ThemeDiyItem item = getItem(position);
        viewHolder.bindItem(item);
        if (item != null) {
            DIYCoverView coverView = viewHolder.coverView;
            coverView.setTag(new Pair(position, item));
            coverView.setOnClickListener(this);
            if (item.drawableRes == 0) {
                // For a URL cover, the bar is hidden and the mark follows selectedPosition unless
                // this is the clicked cover.
                if (clickedPosition != position) {
                    viewHolder.progressBar.setVisibility(View.GONE);
                    viewHolder.selectedMark.setVisibility(
                            position == selectedPosition ? View.VISIBLE : View.GONE);
                }
                viewHolder.coverImage.setImageUrl(item.coverUrl);
            } else {
                // A local drawable cover always hides its lock icon and shows the album icon in
                // place of a URL image.
                viewHolder.lockIcon.setVisibility(View.GONE);
                viewHolder.coverImage.setImageResource(ThemeResources.drawable.diy_album_icon);
            }
            coverView.updateState(position == selectedPosition, item.lockState);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            bindPayload(holder, position, payloads.get(0));
        }
    }

    private void bindPayload(RecyclerView.ViewHolder holder, int position, Object payload) {
        // The footer ignores payloads.
        int itemViewType = getItemViewType(position);
        if (itemViewType == 4) {
            return;
        }
        ThemeDiyItem item = getItem(position);
        CoverViewHolder viewHolder = (CoverViewHolder) holder;
        DownloadProgressBar progressBar = viewHolder.progressBar;
        if (payload instanceof Float) {
            float progress = (float) payload;
            // A Float of -1 hides both the bar and the mark. Otherwise, for a URL cover: 0.5 shows
            // the bar at 0.5 and hides the mark; 0.95 sets the bar without making it visible; 1.0
            // sets the bar and, 100 ms later, shows the mark and hides the bar.
            if (progress == -1) {
                progressBar.setVisibility(View.GONE);
                viewHolder.selectedMark.setVisibility(View.GONE);
            } else {
                if (item == null) {
                    return;
                }
                if (item.drawableRes == 0) {
                    boolean cancelable = progress < 0.9f;
                    boolean applyFinished = progress == 1f;
                    if (cancelable) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                    final ImageView selectedMark = viewHolder.selectedMark;
                    Logger.debug("@@zx",
                            "onBindViewHolder applyFinished = " + applyFinished + " progress = "
                                    + progress);
                    if (!applyFinished) {
                        selectedMark.setVisibility(View.GONE);
                    } else {
                        viewHolder.itemView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                selectedMark.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }, 100);
                    }
                } else {
                    viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        } else if (payload instanceof Bundle) {
            Bundle bundle = (Bundle) payload;
            // A Bundle with a cancel key only hides the bar; any other Bundle shows the mark when
            // result is above 0, and a missing result reads as 0 and hides it.
            if (bundle.containsKey("cancel")) {
                viewHolder.progressBar.setVisibility(View.GONE);
            } else {
                int mainPos = bundle.getInt("main_position");
                int subPos = bundle.getInt("sub_position");
                float progress = bundle.getFloat("result");
                Logger.debug("@@zxm", "onBindViewHolder mainPos = " + mainPos + " ;subPos = " + subPos
                        + " ; fraction = " + progress);
                viewHolder.selectedMark.setVisibility(!(progress <= 0) ? View.VISIBLE : View.GONE);
            }
        }
        // Both payload kinds end by redrawing the cover's selected and lock state.
        viewHolder.coverView.updateState(position == selectedPosition, item.lockState);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (loadingShown ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        // Depends on the Pair tag set in onBindViewHolder; the clicked position is stored before
        // the listener runs.
        Object tag = v.getTag();
        Pair pair = (Pair) tag;
        final int position = (Integer) pair.first;
        final ThemeDiyItem item = (ThemeDiyItem) pair.second;
        setClickedPosition(position);
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, item, position);
        }
    }

    /**
     * Only stores the positions and clears clickedPosition; nothing is redrawn until the caller
     * notifies a change.
     */
    public void setSelectedPosition(int position) {
        Logger.debug("@@zxm1", "==== setSelectedPosition = " + position);
        previousSelectedPosition = selectedPosition;
        selectedPosition = position;
        setClickedPosition(-1);
    }

    public void setClickedPosition(int clickedPosition) {
        this.clickedPosition = clickedPosition;
    }

    public void setItemClickListener(DiySelectionListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void clearHolders() {
        holders.clear();
    }

    /**
     * Fully rebinds subPosition, then sends the Float 0.1 to mainPosition, which bindPayload shows
     * as a visible bar at 10 percent with the mark hidden, and returns 0.1.
     */
    public float startProgress(int mainPosition, int subPosition) {
        notifyItemChanged(subPosition);
        float fraction = 0.1f;
        notifyItemChanged(mainPosition, fraction);
        return fraction;
    }

    public int getItemKind(int position) {
        // Returns 2 for the footer and 1 for any cover.
        int itemType = getItemViewType(position);
        return itemType == 4 ? 2 : 1;
    }
}
