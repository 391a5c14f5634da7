/*
 * A vertical LinearLayout that holds one child per adapter row, all laid out at once. The rows are
 * rebound through a DataSetObserver whenever the adapter reports a change. Existing children are
 * passed back to the adapter for reuse, and surplus children are trimmed.
 */
package panda.keyboard.emoji.commercial.earncoin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical list of all its adapter's rows, laid out at once (it does not scroll); the rows are
 * bound again whenever the adapter's data changes.
 */
public class VerticalListLinearLayout extends LinearLayout {

    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindRows();
        }
    };

    public VerticalListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregisters from the previous adapter so that its changes stop rebinding this
            // layout.
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // The adapter must be non-null because it is used here without a check.
        adapter.registerDataSetObserver(observer);
        bindRows();
    }

    private void bindRows() {
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passes the existing child as convertView so the adapter can reuse it. Past the last
            // child, getChildAt returns null and the adapter makes a new row.
            View row = adapter.getView(i, getChildAt(i), this);
            // The child is replaced only when the adapter returned a different view, so reused
            // rows keep their place.
            if (row != getChildAt(i)) {
                removeView(getChildAt(i));
                addView(row, i);
            }
        }
        // Trims rows left over from a longer list: with 5 children and a count of 3, it removes 2
        // views starting at index 3.
        removeViews(adapter.getCount(), getChildCount() - adapter.getCount());
    }
}
