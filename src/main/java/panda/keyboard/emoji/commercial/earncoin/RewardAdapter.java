/*
 * Feeds a list of reward ladder tiers, one row per LaddersInfoModel. Each row shows the tier's
 * required count, its coin reward and a status cell. getView gives the status cell one of three
 * looks: a claim button that hands the tier to the OnRewardClickListener, a completed icon, or
 * progress text built from the shared completedNum. updateModel swaps in new tiers and the
 * progress count together and asks the list to redraw.
 */
package panda.keyboard.emoji.commercial.earncoin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telbenex.keyboard.commonutils.DimenUtils;
import com.telbenex.keyboard.commonutils.DrawableUtils;
import com.telbenex.keyboard.commonutils.ScreenUtils;
import com.telbenex.keyboard.util.NumberUtils;

import java.util.List;

import panda.keyboard.emoji.commercial.R;
import panda.keyboard.emoji.commercial.earncoin.model.RewardModel;

/**
 * 奖励的adapter
 */

public class RewardAdapter extends BaseAdapter {
	/**
	 * Tiers in display order; may be null, in which case getCount reports zero rows.
	 */
	List<RewardModel.DataModel.LaddersInfoModel> ladders;
	/**
	 * Count of completed actions shared by every row; the progress branch prints it against each
	 * tier's num.
	 */
	int completedNum;
	RewardAdapter.OnRewardClickListener clickListener;

	public RewardAdapter(List<RewardModel.DataModel.LaddersInfoModel> ladders, RewardAdapter
			.OnRewardClickListener clickListener, int completedNum) {
		this.ladders = ladders;
		this.clickListener = clickListener;
		this.completedNum = completedNum;
	}

	/**
	 * When the response has no data, the old tiers and count stay in place and the list is not
	 * redrawn.
	 */
	public void updateModel(RewardModel model) {
		if (model.data != null) {
			this.completedNum = model.data.completedNum;
			this.ladders = model.data.laddersInfo;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return ladders == null || ladders.size() == 0 ? 0 : ladders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null rather than throwing for any position at or past the end, e.g. position 3
		// on a three-tier list.
		return ladders == null || ladders.size() == 0 || ladders.size() <= position ? null : ladders.get
				(position);
	}

	/**
	 * Gives a 1-based position: the first tier returns 1, a tier not in the list returns 0 because
	 * indexOf gives -1, and a null list returns -1.
	 */
	public int getPosition(RewardModel.DataModel.LaddersInfoModel item) {
		return ladders != null ? ladders.indexOf(item) + 1 : -1;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		RewardViewHolder holder;
		// Row views are recycled; the holder kept in the tag avoids repeating findViewById on
		// reuse.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout
					.layout_news_read_reward_item, parent, false);
			holder = new RewardViewHolder();
			holder.totalTimesView = (TextView) convertView.findViewById(R.id.news_reward_total_times);
			holder.coinsView = (TextView) convertView.findViewById(R.id.news_reward_coins_count);
			holder.infoView = (TextView) convertView.findViewById(R.id.news_reward_coins_info);
			convertView.setTag(holder);
		} else {
			holder = (RewardViewHolder) convertView.getTag();
		}

		// Indexes the list directly, relying on the list asking only for positions below getCount.
		final RewardModel.DataModel.LaddersInfoModel model = ladders.get(position);
		String time = String.valueOf(model.num);
		String totalTimes = String.format(context.getString(R.string.news_reward_bonus_time_get), time);
		DrawableUtils.highlightText(holder.totalTimesView, totalTimes, time, Color.parseColor("#54FFFC"));

		// Each branch sets its own enabled state, compound drawable and background, because a
		// recycled row may still carry the look of another state.
		if (model.canGetReward) {
			holder.infoView.setEnabled(true);
			DrawableUtils.setCompoundDrawable(holder.infoView, null, 0);
			holder.infoView.setText(R.string.bonus_get_newer);
			holder.infoView.setTextColor(Color.BLACK);
			ViewCompat.setBackground(holder.infoView, null);
			// 设置背景
			int width;
			int height;
			// Screens 640 px wide or less get a 40x20 dp pill, others 80x30 dp; the corner radius
			// is height/2, 10 or 15 dp, so the ends are fully round.
			if (ScreenUtils.getScreenWidth() <= 640) {
				height = 20;
				width = 40;
			} else {
				height = 30;
				width = 80;
			}
			GradientDrawable drawable = DrawableUtils.createGradientDrawable(context, Color.parseColor
					("#54FFFC"), 0, 0, DimenUtils.dp(height / 2));
			drawable.setSize(DimenUtils.dp(width), DimenUtils.dp(height));
			ViewCompat.setBackground(holder.infoView, drawable);
			holder.infoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onRewardClick(model);
					}
				}
			});
		} else if (model.alreadyGetReward) {
			holder.infoView.setText(null);
			holder.infoView.setEnabled(false);
			holder.infoView.setText("  ");
			DrawableUtils.setCompoundDrawable(holder.infoView, ContextCompat.getDrawable(context, R.drawable
					.icon_news_reward_completed), DimenUtils.dp(2));
			ViewCompat.setBackground(holder.infoView, null);
		} else {
			holder.infoView.setEnabled(false);
			DrawableUtils.setCompoundDrawable(holder.infoView, null, 0);
			ViewCompat.setBackground(holder.infoView, null);
			// Progress reads e.g. "3 / 5" when completedNum is 3 and the tier needs 5, with the
			// "3" highlighted.
			String progress = String.valueOf(completedNum);
			String totalTimesCompleted = progress + " / " + model.num;
			DrawableUtils.highlightText(holder.infoView, totalTimesCompleted, progress, Color.parseColor
					("#54FFFC"));
		}
		holder.coinsView.setText("+" + NumberUtils.format(model.coins));
		return convertView;
	}

	static class RewardViewHolder {
		TextView totalTimesView;
		TextView coinsView;
		TextView infoView;
	}

	interface OnRewardClickListener {
		void onRewardClick(RewardModel.DataModel.LaddersInfoModel model);
	}
}
