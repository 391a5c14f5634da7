/*
 * Shows DIY background categories as a vertical list in which each row holds a horizontal two-row
 * grid run by its own DiySubCategoryAdapter, and listens to that sub adapter for clicks,
 * selections, changes and removals. Each event becomes a partial rebind: a Bundle carrying
 * sub_position plus either downloading or selected and ignorePos goes through notifyItemChanged,
 * and bindPayload hands it to the sub adapter of the row it names. The selected row and item are
 * kept in selectedMainIndex, selectedSubIndex and selectedCategory, and the previous click in
 * lastCategory and lastSubSelected. Selecting an item whose lockState is -1 goes to the download
 * manager's unlock, whose callback either marks the item unlocked or replays a click or clears the
 * selection. Each holder's sub adapter gets the download manager current when the holder is
 * created, so setDownloadManager has to come before rows appear.
 */
package com.cmcm.keyboard.theme.diy.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.keyboard.theme.ThemeResources;
import com.cmcm.keyboard.theme.diy.DiyPanelController;
import com.cmcm.keyboard.theme.diy.ThemeDiyActivity;
import com.cmcm.keyboard.theme.diy.download.DiyDownloadManager;
import com.cmcm.keyboard.theme.diy.widget.DiySubCategoryAdapter;
import com.telbenex.common.data.api.diy.entity.DiyBackgroundCategory;
import com.telbenex.common.data.api.diy.entity.ThemeDiyItem;
import com.telbenex.common.data.api.diy.model.ThemeDiyBgsCacheManager;
import com.telbenex.keyboard.commonutils.Logger;
import com.telbenex.keyboard.commonutils.MainHandler;

import java.util.ArrayList;
import java.util.List;

public class DiyCategoryAdapter extends RecyclerView.Adapter
        implements DiySubCategoryAdapter.DiySubItemListener {

    /**
     * The list reference passed to setCategories is kept as is and onCategoryRemoved removes from
     * it; getItemCount treats a null list as zero rows.
     */
    private List<DiyBackgroundCategory> categories = new ArrayList<>();
    private DiyDownloadManager downloadManager;
    /**
     * Sub position of the previous click, paired with lastCategory; it is -1 until the first
     * click.
     */
    private int lastSubSelected = -1;
    /**
     * Adapter position of the selected row, or -1 for none; bindCategory restores the sub
     * selection only on this row.
     */
    private int selectedMainIndex = -1;
    private int selectedSubIndex = -1;
    /**
     * Category of the previous click; its row is told to clear its downloading mark when the next
     * click arrives.
     */
    private DiyBackgroundCategory lastCategory;
    /**
     * Category of the current selection; its row receives the deselect bundle when another item is
     * selected.
     */
    private DiyBackgroundCategory selectedCategory;
    /**
     * Cover view and sub adapter of the last click on an item whose lockState is not -1, or of a
     * finished download; onDownloadFailed replays the click on them.
     */
    private View selectedView = null;
    private DiySubCategoryAdapter subAdapter;
    /**
     * Runs when the category list has become empty after a removal.
     */
    private Runnable emptyCallback;
    /**
     * Set only while attached; it is used to check isComputingLayout and to reach the
     * ThemeDiyActivity that owns the list.
     */
    private RecyclerView recyclerView;

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((CategoryViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPosition((CategoryViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindWithPayloads((CategoryViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        attachHolder((CategoryViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        detachHolder((CategoryViewHolder) holder);
    }

    /**
     * Opens the shared background cache, which release() closes again; stable ids come from
     * getItemId.
     */
    public DiyCategoryAdapter() {
        super();
        ThemeDiyBgsCacheManager.getInstance().init();
        setHasStableIds(true);
    }

    public void setCategories(List<DiyBackgroundCategory> categories) {
        this.categories = categories;
        notifyDataSetChanged();
    }

    /**
     * Builds a row and gives it a new DiySubCategoryAdapter holding the current downloadManager;
     * the spacing decoration and the null item animator are set once per holder, so payload
     * rebinds redraw covers without change animations.
     */
    public CategoryViewHolder createCategoryHolder(ViewGroup parent, int viewType) {
        CategoryViewHolder viewHolder = new CategoryViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(ThemeResources.layout.diy_adapter_bg, parent,
                                false));

        ItemSpaceDecoration decoration = new ItemSpaceDecoration(parent.getContext());
        viewHolder.getContentView().addItemDecoration(decoration);
        viewHolder.getContentView().setItemAnimator(null);
        viewHolder.setSubAdapter(new DiySubCategoryAdapter(parent.getContext(), downloadManager));
        return viewHolder;
    }

    /**
     * Full bind with two grid rows; ItemSpaceDecoration's check for positions below 2 depends on
     * this span count.
     */
    public void bindPosition(final CategoryViewHolder holder, int position) {
        int spanCount = 2;
        bindCategory(holder, position, spanCount);
    }

    private void bindCategory(final CategoryViewHolder holder, final int position, int spanCount) {
        final DiyBackgroundCategory category = categories.get(position);
        RecyclerView contentView = holder.getContentView();
        // category.index is rewritten on every full bind, so it follows the row's current adapter
        // position.
        category.index = position;
        holder.setTitle(category.name);
        // A new horizontal GridLayoutManager is made on each bind and also passed to the sub
        // adapter, so both work with the same layout manager.
        GridLayoutManager layoutManager =
                new GridLayoutManager(contentView.getContext(), spanCount, GridLayoutManager.HORIZONTAL, false);
        contentView.setLayoutManager(layoutManager);
        DiySubCategoryAdapter adapter = holder.getSubAdapter();
        adapter.bind(this, layoutManager, category);
        // Only the selected row restores its selection, with selected true and ignorePos false.
        if (selectedMainIndex == position) {
            adapter.updateSelection(position, selectedSubIndex, true, false);
        }

        contentView.setAdapter(adapter.getAdapter());
        // The holder keeps its sub adapter, so its decoration is taken off before it is added again.
        contentView.removeItemDecoration(adapter.getItemDecoration());
        contentView.addItemDecoration(adapter.getItemDecoration());
    }

    /**
     * Empty payloads mean a full rebind; otherwise only the first payload is applied and any
     * others merged by RecyclerView are ignored.
     */
    public void bindWithPayloads(CategoryViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            bindPosition(holder, position);
        } else {
            bindPayload(holder, position, payloads.get(0));
        }
    }

    /**
     * A bundle whose downloading key is present and false comes from onSubItemClick and makes the
     * row drop the downloading state at sub_position. Any other bundle is a selection change: a
     * select bundle only updates the selection, a deselect bundle also refreshes the grid.
     * Payloads that are not Bundles change nothing here. Example: {sub_position 2, selected false,
     * ignorePos true} calls updateSelection(position, 2, false, true) and then refresh().
     */
    private void bindPayload(CategoryViewHolder holder, int position, Object payload) {
        if (payload instanceof Bundle) {
            Bundle bundle = (Bundle) payload;
            int subPosition = bundle.getInt("sub_position");
            DiySubCategoryAdapter adapter = holder.getSubAdapter();
            if (bundle.containsKey("downloading") && !bundle.getBoolean("downloading")) {
                Logger.debug("@@zxm",
                        "main onBindViewHolder mainPos = " + position + " ;subPos = "
                                + subPosition);
                adapter.resetDownloading(subPosition);
                adapter.refresh();
            } else {
                boolean isSelected = bundle.getBoolean("selected");
                boolean ignorePos = bundle.getBoolean("ignorePos");
                Logger.debug("@@zxm",
                        "main onBindViewHolder mainPos = " + position + " ;subPos = " + subPosition
                                + " ;isSelected = " + isSelected);
                adapter.updateSelection(position, subPosition, isSelected, ignorePos);
                if (!isSelected) {
                    adapter.refresh();
                }
            }
        }
    }

    /**
     * Whenever a row comes back on screen, its inner grid is fully rebound, so covers are redrawn
     * with the current selection.
     */
    public void attachHolder(CategoryViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.getContentView().getAdapter().notifyDataSetChanged();
    }

    /**
     * When the inner adapter is a DiyCoverAdapter, its list of tracked holders is emptied as the
     * row leaves the window.
     */
    public void detachHolder(CategoryViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        RecyclerView.Adapter contentAdapter = holder.getContentView().getAdapter();
        if (contentAdapter instanceof DiyCoverAdapter) {
            ((DiyCoverAdapter) contentAdapter).clearHolders();
        }
    }

    public void recycleHolder(CategoryViewHolder holder) {
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the category's hashCode widened to long, so with stable ids it has to stay the
        // same while the category is in the list.
        return categories == null ? -1L : categories.get(position).hashCode();
    }

    /**
     * Rows already created keep the manager their sub adapter was built with; notifyDataSetChanged
     * only rebinds them.
     */
    public void setDownloadManager(DiyDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    /**
     * Finds the row with indexOf, so nothing happens for a category that is not in the list.
     */
    @Override
    public void onCategoryRemoved(final DiyBackgroundCategory category) {
        int index = categories.indexOf(category);
        if (index > -1) {
            final int finalIndex = index;
            // The removal notice and the list change run together in one runnable, so they are
            // done inline or later as one unit.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(finalIndex);
                    categories.remove(category);
                }
            };
            // While recyclerView is set and computing a layout, the change goes through MainHandler
            // instead of running inline.
            if (recyclerView != null && recyclerView.isComputingLayout()) {
                // RecyclerView rejects change notifications while it computes a layout, so the
                // runnable waits for the current pass to finish.
                MainHandler.postDelayed(0, runnable);
            } else {
                runnable.run();
            }
        }
        // Checked right after an inline removal; when the removal was posted, the category is
        // still in the list at this point.
        if (emptyCallback != null && categories.isEmpty()) {
            emptyCallback.run();
        }
    }

    @Override
    public void onCategoryChanged(DiyBackgroundCategory category) {
        int pos = categories.indexOf(category);
        if (pos > -1) {
            // Sends the string payload "single"; bindPayload acts only on Bundle payloads.
            notifyItemChanged(pos, "single");
        }
    }

    @Override
    public void onSubItemClick(DiySubCategoryAdapter adapter, View view, DiyBackgroundCategory category, int subPosition,
                               int mainPosition, ThemeDiyItem item) {
        // Only items with lockState other than -1 are remembered here; onDownloadFailed replays
        // the click on them.
        if (item.lockState != -1) {
            selectedView = view;
            subAdapter = adapter;
        }
        // A click also moves selectedMainIndex, and it becomes -1 if the category is not in the
        // list.
        selectedMainIndex = categories.indexOf(category);
        Logger.debug("@@zxm1",
                "onItemClick -- now sub selectPosition = " + subPosition
                        + " ; last sub selectPosition = " + lastSubSelected
                        + " ;now mMainSelectedPosition = " + categories.indexOf(category)
                        + " ;last main position = " + categories.indexOf(lastCategory));
        // Example: a click on row 1 item 4 after a click on row 0 item 2 sends {sub_position 2,
        // downloading false} to row 0, then stores row 1 and item 4 as the last click.
        if (lastCategory != null) {
            int position = categories.indexOf(lastCategory);
            if (position > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("sub_position", lastSubSelected);
                bundle.putBoolean("downloading", false);
                notifyItemChanged(position, bundle);
            }
        }
        lastCategory = category;
        lastSubSelected = subPosition;
    }

    @Override
    public void onSubItemSelected(DiySubCategoryAdapter adapter, DiyBackgroundCategory category, int subPosition,
                                  final ThemeDiyItem item) {
        Logger.debug("@@zxm", "now sub selectPosition = " + subPosition
                + " ; last sub selectPosition = " + selectedSubIndex
                + " ;now mMainSelectedPosition = " + categories.indexOf(category)
                + " ;last main position = " + categories.indexOf(selectedCategory));
        // Worked case: moving from row 0 item 3 to row 2 item 1 sends {3, selected false,
        // ignorePos false} to row 0, then {1, selected true} to row 2; a move within row 0 sets
        // ignorePos true on the deselect bundle.
        selectedMainIndex = categories.indexOf(category);
        if (selectedCategory != null) {
            int position = categories.indexOf(selectedCategory);
            if (position > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("sub_position", selectedSubIndex);
                bundle.putBoolean("selected", false);
                boolean ignorePos = selectedMainIndex == position;
                bundle.putBoolean("ignorePos", ignorePos);
                notifyItemChanged(position, bundle);
            }
        }
        selectedCategory = category;
        selectedSubIndex = subPosition;

        // There is no select bundle when indexOf could not find the category.
        if (selectedMainIndex > -1) {
            Bundle bundle = new Bundle();
            bundle.putInt("sub_position", selectedSubIndex);
            bundle.putBoolean("selected", true);
            notifyItemChanged(selectedMainIndex, bundle);
        }

        // Only items with lockState -1 start the unlock flow.
        if (item.lockState == -1) {
            startDownload(adapter, subPosition, item);
        }
    }

    /**
     * Gives every cover spacing from diy_cover_padding_to_item on the right, top and bottom, and
     * on the left for all but the first column.
     */
    public static class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public ItemSpaceDecoration(Context context) {
            this.spacing =
                    context.getResources().getDimensionPixelSize(
                            ThemeResources.dimen.diy_cover_padding_to_item);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // items in the first column get no left spacing
            boolean first = parent.getChildAdapterPosition(view) < 2;
            outRect.left = first ? 0 : spacing;
            outRect.right = spacing;
            outRect.top = spacing;
            outRect.bottom = spacing;
        }
    }

    /**
     * Keeps the row title, the inner RecyclerView and the sub adapter; getSubAdapter returns null
     * until createCategoryHolder calls setSubAdapter.
     */
    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private RecyclerView contentView;
        private DiySubCategoryAdapter subAdapter;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ThemeResources.id.diy_bg_tv_category);
            contentView = (RecyclerView) itemView.findViewById(ThemeResources.id.diy_bg_rv_content);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public RecyclerView getContentView() {
            return contentView;
        }

        public DiySubCategoryAdapter getSubAdapter() {
            return subAdapter;
        }

        public void setSubAdapter(DiySubCategoryAdapter subAdapter) {
            this.subAdapter = subAdapter;
        }
    }

    /**
     * Closes the shared cache opened in the constructor.
     */
    public void release() {
        ThemeDiyBgsCacheManager.getInstance().unInit();
    }

    public void setEmptyCallback(Runnable callback) {
        this.emptyCallback = callback;
    }

    /**
     * The deselect bundle has no downloading key, so bindPayload handles it as a selection change;
     * both indices are then reset to -1.
     */
    public void resetSelection() {
        Bundle bundle = new Bundle();
        bundle.putInt("sub_position", selectedSubIndex);
        bundle.putBoolean("selected", false);
        notifyItemChanged(selectedMainIndex, bundle);
        selectedSubIndex = -1;
        selectedMainIndex = -1;
    }

    /**
     * onUnlock leads to onDownloadFinished and onUnlockDismissed leads to onDownloadFailed, both
     * with the position and item the manager reports.
     */
    private void startDownload(final DiySubCategoryAdapter adapter, final int subPosition, final ThemeDiyItem item) {
        downloadManager.unlock(subPosition, item, new DiyPanelController.UnlockCallback() {
            @Override
            public void onUnlock(int position, ThemeDiyItem item) {
                onDownloadFinished(adapter, position, item);

            }

            @Override
            public void onUnlockDismissed(int position, ThemeDiyItem item) {
                onDownloadFailed(position, item);
            }
        });
    }

    /**
     * Sets lockState to 0 (unlocked), then searches the activity's content panel for the cover
     * tagged with an equal Pair; Pair equality compares both members. This needs recyclerView to
     * be set and its context to be a ThemeDiyActivity. When the cover is found, the selected row
     * gets a select bundle again.
     */
    private void onDownloadFinished(DiySubCategoryAdapter adapter, int position, ThemeDiyItem item) {
        item.lockState = 0;
        final Pair pair = new Pair(position, item);
        selectedView =
                ((ThemeDiyActivity) recyclerView.getContext()).getContentPanel().findViewWithTag(pair);
        subAdapter = adapter;
        if (selectedView != null) {
            selectedView.setTag(pair);
            if (selectedMainIndex > -1) {
                Bundle bundle = new Bundle();
                bundle.putInt("sub_position", selectedSubIndex);
                bundle.putBoolean("selected", true);
                notifyItemChanged(selectedMainIndex, bundle);
            }
        }
    }

    /**
     * If the remembered view carries a Pair tag with an item, the click is replayed through the
     * remembered sub adapter using the tag's position and item in place of the arguments.
     * Otherwise the selection is cleared through downloadManager.post.
     */
    private void onDownloadFailed(int position, ThemeDiyItem item) {
        if (selectedView != null) {
            Object tag = selectedView.getTag();
            Pair pair = (Pair) tag;
            if (pair != null) {
                position = (Integer) pair.first;
                item = (ThemeDiyItem) pair.second;
                if (item != null) {
                    subAdapter.onItemClick(selectedView, item, position);
                    return;
                }
            }
        }
        downloadManager.post(new Runnable() {
            @Override
            public void run() {
                resetSelection();
            }
        });
    }

}
