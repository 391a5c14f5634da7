/*
 * Shows each string of the wizard_layouts array in a grid cell and keeps one selected position,
 * starting at 0; a tap moves the selection and redraws every cell, so only the tapped cell shows
 * as selected.
 */
package cmcm.wizard;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Grid of the keyboard layouts; a tap selects one, the first is selected at the start.
 */
public class LayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater inflater;
    private final String[] layouts;
    /**
     * Index into layouts; it stays 0 until the first tap, so the first layout is selected from the
     * start.
     */
    private int selectedPosition;

    public LayoutAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        layouts = context.getResources().getStringArray(R.array.wizard_layouts);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.wizard_grid_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(layouts[position]);
        // Set on every bind, so a recycled view drops the selected state of the row it showed
        // before.
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedPosition = holder.getAdapterPosition();
                // Rebinds every row, so the previously selected cell is cleared too.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return layouts.length;
    }
}
