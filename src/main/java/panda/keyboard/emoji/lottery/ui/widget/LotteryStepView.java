/*
 * A horizontal row of equal-width steps, one per BaseStepAdapter item, rebuilt from scratch on
 * each adapter change. Each step stacks a check view over an icon, with an optional number below.
 * markRewardAvailable selects and highlights a step. A tap on a selected step goes to
 * onRewardClick, and a tap on any other step goes to onStepClick. setStepRewardResult then clears
 * a claimed step and shows its check.
 */
package panda.keyboard.emoji.lottery.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A ladder of steps in a row, from a {@link BaseStepAdapter}. A step whose reward can be claimed
 * is highlighted; a tap on it asks for the reward, a tap on another step shows it.
 */
public class LotteryStepView extends LinearLayout {

    /**
     * Translucent yellow with alpha 0x66, painted behind a step whose reward can be claimed.
     */
    private static final int AVAILABLE_COLOR = 0x66FEE94D;

    public abstract static class OnStepListener {

        public abstract void onStepClick(View view, int position);

        public abstract void onRewardClick(View view, int position);

        public abstract void onRefresh();

        /** The ladder's clear time has come: it starts again. */
        public void onCountDownFinish() {
            onRefresh();
        }
    }

    private BaseStepAdapter adapter;
    private OnStepListener listener;
    /**
     * The check views, indexed by step position. The list is rebuilt together with the children,
     * so index i matches child i.
     */
    private final List<View> checkViews = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildSteps();
        }
    };

    public LotteryStepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setAdapter(BaseStepAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        buildSteps();
    }

    public BaseStepAdapter getAdapter() {
        return adapter;
    }

    public void setOnStepListener(OnStepListener listener) {
        this.listener = listener;
    }

    /**
     * The last step that completedNum reaches, or -1 if it reaches none.
     */
    public int getStepIndex(int completedNum) {
        // For ascending step nums, this is the highest step reached. With nums 5, 10, 20 and a
        // completedNum of 12, index becomes 0 and then 1, and 20 is skipped, so 1 is returned.
        // With a completedNum of 3, -1 is returned.
        int index = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getStepNum(i) <= completedNum) {
                index = i;
            }
        }
        return index;
    }

    public void markRewardAvailable(int position) {
        // position indexes the children that buildSteps adds, one per item in adapter order.
        // Selection is what routes a tap on the step to onRewardClick.
        View step = getChildAt(position);
        step.setSelected(true);
        step.setBackgroundColor(AVAILABLE_COLOR);
    }

    /**
     * A claimed reward checks its step; a failed claim leaves it to be claimed again.
     */
    public void setStepRewardResult(int position, boolean success) {
        // On failure nothing changes: the step stays selected and highlighted, so the next tap
        // asks for the reward again.
        if (success) {
            View step = getChildAt(position);
            step.setSelected(false);
            step.setBackgroundColor(0);
            checkViews.get(position).setVisibility(VISIBLE);
        }
    }

    private void buildSteps() {
        // Rebuilding drops all selection, highlights and visible checks, so after a data change
        // the caller must mark the available steps again.
        removeAllViews();
        checkViews.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout step = new LinearLayout(getContext());
            step.setOrientation(VERTICAL);
            step.setGravity(Gravity.CENTER_HORIZONTAL);
            FrameLayout icon = new FrameLayout(getContext());
            // The check view is added after the icon, so it draws on top inside the FrameLayout.
            // Its starting visibility comes from the adapter, and only setStepRewardResult here
            // makes it visible.
            icon.addView(adapter.createIconView(i, icon));
            View check = adapter.createCheckView(i, icon);
            icon.addView(check);
            checkViews.add(check);
            step.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            View num = adapter.createNumView(i, step);
            if (num != null) {
                step.addView(num);
            }
            step.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // The selected state, which only markRewardAvailable and setStepRewardResult
                    // change, decides which callback a tap gets.
                    if (v.isSelected()) {
                        listener.onRewardClick(v, position);
                    } else {
                        listener.onStepClick(v, position);
                    }
                }
            });
            // Zero width with weight 1 shares the row's width equally among the steps.
            addView(step, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
