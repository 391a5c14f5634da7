/*
 * Shows a list of withdrawal records in a RecyclerView, one inflated row per record. The adapter
 * keeps its own copy of the records given at construction. It fills each row's five text views
 * from the record's getters, with status text and colour resolved through the stored context.
 * SpaceItemDecoration is offered alongside to pad the rows.
 */
package panda.keyboard.emoji.commercial.earncoin.withdraw;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import panda.commercial.earncoin.resources.R;
import panda.keyboard.emoji.commercial.earncoin.server.WithdrawRecord;

public class WithdrawRecordAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<WithdrawRecord> records;

    public static class RecordViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;

        public TextView coinsText;

        public TextView rateText;

        public TextView statusText;

        public TextView describeText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.withdraw_record_date);
            coinsText = (TextView) itemView.findViewById(R.id.withdraw_coins);
            rateText = (TextView) itemView.findViewById(R.id.withdraw_exchange_rate);
            statusText = (TextView) itemView.findViewById(R.id.withdraw_record_status);
            describeText = (TextView) itemView.findViewById(R.id.withdraw_status_describe);
        }
    }

    /**
     * Adds the same spacing on the left, right and bottom of every row. The top stays at the zero
     * the base class sets, so rows are separated by one spacing and the first row sits flush with
     * the top.
     */
    public static class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpaceItemDecoration(int space) {
            this.spacing = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;
        }
    }

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord> list) {
        this.context = context;
        // Copying into a new list means later changes to the caller's list are not seen, and a
        // null list gives an empty adapter.
        records = new ArrayList<>();
        if (list != null) {
            records.addAll(list);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecordViewHolder(parent, viewType);
    }

    public RecordViewHolder createRecordViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context and attachToRoot false, so RecyclerView attaches the
        // row itself; viewType is ignored because there is only one row type.
        return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.withdraw_record_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WithdrawRecord record = records.get(position);
        // The cast holds because every holder comes from createRecordViewHolder. A null record
        // skips binding, leaving the row's views as they were.
        RecordViewHolder recordHolder = (RecordViewHolder) holder;
        if (record != null) {
            recordHolder.dateText.setText(record.getDate());
            recordHolder.coinsText.setText(record.getCoins());
            recordHolder.rateText.setText(record.getExchangeRate());
            recordHolder.statusText.setText(record.getStatusText(context));
            recordHolder.statusText.setTextColor(record.getStatusColor());
            recordHolder.describeText.setText(record.getStatusDescribe(context));
        }
    }

    @Override
    public int getItemCount() {
        return records.size();
    }
}
