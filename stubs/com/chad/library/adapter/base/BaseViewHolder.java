// Stand-in for the adapter-helper library's BaseViewHolder (not on Maven Central): a row's views by
// id, under the names the withdraw list calls.
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    /** Sets a TextView's text. */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    /** The view with the id in this row. */
    public View getView(int viewId) {
        return itemView.findViewById(viewId);
    }
}
