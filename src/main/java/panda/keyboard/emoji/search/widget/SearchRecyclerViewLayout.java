/*
 * Loading/retry layout whose content view is a RecyclerView filling its parent. createContentView
 * delegates to the protected createRecyclerView, so a subclass can override that method to
 * configure the list.
 */
package panda.keyboard.emoji.search.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 搜索view的root是recyclerview的layout
 */

public class SearchRecyclerViewLayout extends LoadingRetryLayoutForInputView {


    @Override
    protected View createContentView() {
        return createRecyclerView();
    }

    public SearchRecyclerViewLayout(@NonNull Context context) {
        super(context);
    }

    public SearchRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchRecyclerViewLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected RecyclerView createRecyclerView() {
        // The list gets FrameLayout parameters that match the parent in both directions, so it
        // fills the layout.
        RecyclerView recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        return recyclerView;
    }


}
