/*
 * Binds each withdrawal option to a withdraw_item row: a rounded background, the US-dollar income
 * text with an optional local-currency estimate, the coin payment with a coin icon, and a discount
 * badge.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.util.NumberUtils;

import java.util.List;

import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.model.WithDrawModel;

/**
 * 可提现的列表
 */

public class WithDrawAdapter extends BaseQuickAdapter<WithDrawModel.DataModel.ConfigModel, BaseViewHolder> {

	public WithDrawAdapter(@Nullable List<WithDrawModel.DataModel.ConfigModel> data) {
		super(R.layout.withdraw_item, data);
	}

	@Override
	protected void convert(BaseViewHolder helper, WithDrawModel.DataModel.ConfigModel item) {
		Context context = helper.itemView.getContext();
		// Every bind resets the row to the unselected background, the same one WithDrawActivity
		// restores when the selection moves, so a recycled view drops any earlier highlight.
		GradientDrawable bg = DrawableUtils.createGradientDrawable(context, Color.parseColor("#212640"), 0, 0, DimenUtils
				.dp(10f));
		ViewCompat.setBackground(helper.itemView, bg);

		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(context.getString(R.string.with_draw_us) + " ");
		SpannableString sp = new SpannableString("$ " + item.income);
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#FEE94D")), 0, sp.length(), Spannable
				.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.append(sp);
		// 如果有本地货币, 添加进去
		if (!TextUtils.isEmpty(item.localCurrencyCode) && item.localIncome > 0) {
			sp = new SpannableString(" \u2248 " + item.localCurrencyCode + " " + item.localIncome);
			sp.setSpan(new ForegroundColorSpan(Color.parseColor("#8492A7")), 0, sp.length(), Spannable
					.SPAN_INCLUSIVE_EXCLUSIVE);
			builder.append(sp);
		}
		helper.setText(R.id.text_us_conversion, builder);
		DrawableUtils.setCompoundDrawable((TextView) helper.getView(R.id.text_cost_value), ContextCompat.getDrawable(context,
				R.drawable
				.icon_withdraw_coins), DimenUtils.dp(5));
		helper.setText(R.id.text_cost_value, NumberUtils.format(item.payment));

		TextView discount = (TextView) helper.getView(R.id.text_discount);
		// In right-to-left layouts the badge's start and end padding are set to 20 and 50 dp.
		if (ViewCompat.getLayoutDirection(discount) == View.LAYOUT_DIRECTION_RTL) {
			ViewCompat.setPaddingRelative(discount, DimenUtils.dp(20), 0, DimenUtils.dp(50), 0);
		}
		// The badge shows what remains of 100: a discount of 20 gives "80% " plus the discount
		// string, while 0 or less and 100 or more hide it, with INVISIBLE keeping its space.
		if (item.discount > 0 && item.discount < 100) {
			discount.setVisibility(View.VISIBLE);
			discount.setText((100 - item.discount) + "% " +
					context.getString(R.string.with_draw_discount_off));
		} else {
			discount.setVisibility(View.INVISIBLE);
		}
	}
}
