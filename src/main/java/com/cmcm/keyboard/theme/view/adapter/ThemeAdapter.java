/*
 * A RecyclerView adapter over its own copy of the theme list. setData and setSelectedPackage each
 * rebind every item, so the selection highlight moves in one step. Every item is a TextView
 * showing the theme title. Each one gets the shared click listener, and its tag is a Pair of
 * position and theme, so the listener can find what was clicked from the view alone.
 */
package com.cmcm.keyboard.theme.view.adapter;

import android.content.Context;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.keyboard.theme.R;
import com.telbenex.common.data.api.theme.entity.LocalThemeItem;
import com.telbenex.common.data.api.theme.entity.ThemeItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of themes. Each item view is tagged with a Pair of its position and its theme, and the
 * theme whose package is selected shows as selected.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final List<ThemeItem> items = new ArrayList<>();
    private String selectedPackage;
    private View.OnClickListener itemClickListener;

    public ThemeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ThemeItem> themes, String selectedPackage) {
        items.clear();
        // The themes are copied, so later changes to the caller's list do not show until setData
        // is called again.
        items.addAll(themes);
        setSelectedPackage(selectedPackage);
    }

    public void setSelectedPackage(String selectedPackage) {
        this.selectedPackage = selectedPackage;
        // A full rebind, since the old and new selected items are not tracked by position.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wizard_grid_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ThemeItem item = items.get(position);
        ((TextView) holder.itemView).setText(item.title);
        // Only LocalThemeItem entries can be selected, and a null selectedPackage selects none.
        // The item's packageName must not be null here.
        holder.itemView.setSelected(item instanceof LocalThemeItem && ((LocalThemeItem) item).packageName.equals(selectedPackage));
        // The tag is reset on each bind, so a recycled view always carries its current position
        // and theme.
        holder.itemView.setTag(new Pair<>(position, item));
        // The same listener goes on every item; if none was set, null clears click handling on the
        // view.
        holder.itemView.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
