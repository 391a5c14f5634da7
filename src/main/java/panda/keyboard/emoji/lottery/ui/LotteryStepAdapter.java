/*
 * Builds the views for each reward ladder step: a bottom-aligned icon, the step number as white
 * text, and a check mark. setSteps replaces the list and notifies observers so the steps are
 * rebuilt. getCount and getStepNum treat a null list as empty or 0. getStep, and through it
 * getItem, createNumView and createCheckView, reads the list directly, so it needs steps to be set
 * first.
 */
package panda.keyboard.emoji.lottery.ui;

import font.support.text.util.FontApplier;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.inputmethod.latin.R;
import com.telbenex.keyboard.commonutils.DensityUtils;

import java.util.List;

import panda.keyboard.emoji.commercial.earncoin.model.RewardModel.DataModel.LaddersInfoModel;
import panda.keyboard.emoji.lottery.ui.widget.BaseStepAdapter;

public class LotteryStepAdapter extends BaseStepAdapter {
    private final Context context;

    private List<LaddersInfoModel> steps;

    /**
     * Icons are indexed by position, so positions must stay within 0 to 3 for these four
     * drawables.
     */
    private int[] stepIconIds = {R.drawable.lottery_reward_step1, R.drawable.lottery_reward_step2, R.drawable.lottery_reward_step3, R.drawable.lottery_reward_step4};

    public LotteryStepAdapter(Context context) {
        this.context = context;
    }

    public void setSteps(List<LaddersInfoModel> list) {
        steps = list;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return getStep(position);
    }

    @Override
    public int getStepNum(int position) {
        return steps == null ? 0 : steps.get(position).num;
    }

    @Override
    public View createIconView(int position, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setImageResource(stepIconIds[position]);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.BOTTOM;
        view.setLayoutParams(lp);
        return view;
    }

    @Override
    public View createNumView(int position, ViewGroup parent) {
        LaddersInfoModel step = getStep(position);
        if (step == null) {
            return null;
        }
        Resources resources = context.getResources();
        TextView view = new TextView(context);
        view.setText(step.num + "");
        // The dimension is already in pixels, so the size is applied as COMPLEX_UNIT_PX to avoid
        // scaling it a second time.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(R.dimen.lottery_step_num_text_size));
        view.setTextColor(resources.getColor(android.R.color.white));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = DensityUtils.dpToPx(4.0F);
        lp.bottomMargin = DensityUtils.dpToPx(4.0F);
        view.setLayoutParams(lp);
        FontApplier.applyFont(context, view);
        return view;
    }

    @Override
    public View createCheckView(int position, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setImageResource(R.drawable.lottery_reward_check);
        int size = context.getResources().getDimensionPixelSize(R.dimen.lottery_check_size);
        view.setLayoutParams(new FrameLayout.LayoutParams(size, size));
        LaddersInfoModel model = getStep(position);
        // A step is shown as checked only when alreadyGetReward is true. INVISIBLE rather than
        // GONE keeps the check's space, so the layout does not shift once a reward is claimed.
        if (model != null && model.alreadyGetReward) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public int getCount() {
        return steps == null ? 0 : steps.size();
    }

    public LaddersInfoModel getStep(int position) {
        return steps.get(position);
    }
}
