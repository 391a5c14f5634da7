/*
 * Describes one coin-earning task and carries it across process boundaries as a Parcelable. Plain
 * public fields hold the task data, and the category field drives the helpers. They map it to icon
 * and title resources, to a display priority taken from A/B config, and to a highlighted
 * daily-reward text. isValidTask combines those helpers to decide whether a task qualifies, and
 * equals and hashCode rest on tid alone.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.TextUtils;

import com.telbenex.common.annotation.AbTestConfig;
import com.telbenex.keyboard.util.CmbFormatter;
import com.telbenex.keyboard.util.SpannableUtils;

import panda.commercial.earncoin.resources.R;

public class EarnTask implements Parcelable {

    /**
     * 任务属性：每天限制次数
     */
    public static final int TASK_LIMIT_BY_DAY = 1;

    /**
     * 任务属性：冷却时间限制次数
     */
    public static final int TASK_LIMIT_BY_COOL_TIME = 2;

    /**
     * 任务属性：一次性任务，做完后禁用
     */
    public static final int TASK_LIMIT_BY_DISPOSABLE = 3;

    /**
     * 任务分类：拼接键盘风格模版
     */
    public static final int CATEGORY_DIY_THEME = 1;

    /**
     * 任务分类：选择键盘风格
     */
    public static final int CATEGORY_CHANGE_THEME = 2;

    /**
     * 任务分类：看视频
     */
    public static final int CATEGORY_VIDEO = 3;

    /**
     * 任务分类：读新闻
     */
    public static final int CATEGORY_NEWS = 4;

    /**
     * 任务分类：转盘
     */
    public static final int CATEGORY_WHEEL = 5;

    /**
     * 任务分类：礼包
     */
    public static final int CATEGORY_GIFTBAG = 6;

    /**
     * 任务分类：应用键盘风格
     */
    public static final int CATEGORY_APPLY_THEME = 7;

    /**
     * 任务分类：游戏
     */
    public static final int CATEGORY_GAME = 8;

    public int tid;

    public String title;

    public int category;

    public int coins;

    public long completeTime;

    public int limitType; // 做一次任务的限制方式

    public long coolTime; // 做完一次任务到下次做需要的冷却时间

    public int dailyTimes;

    public int remainingTimes;

    public long remainingSeconds;

    public boolean canDo;

    public String gameUrl;

    public EarnTask() {
    }

    /**
     * Returns 0 for CATEGORY_CHANGE_THEME, CATEGORY_GIFTBAG and any unknown category, since none
     * of them has a case; DIY and apply-theme share the theme icon.
     */
    public int getIconRes() {
        int iconRes = 0;
        switch (category) {
            case EarnTask.CATEGORY_DIY_THEME:
                iconRes = R.drawable.icon_task_theme;
                break;
            case EarnTask.CATEGORY_APPLY_THEME:
                iconRes = R.drawable.icon_task_theme;
                break;
            case EarnTask.CATEGORY_VIDEO:
                iconRes = R.drawable.icon_task_video;
                break;
            case EarnTask.CATEGORY_NEWS:
                iconRes = R.drawable.icon_task_news;
                break;
            case EarnTask.CATEGORY_WHEEL:
                iconRes = R.drawable.icon_task_roulette;
                break;
            case EarnTask.CATEGORY_GAME:
                iconRes = R.drawable.icon_task_knife;
                break;
            default:
                break;
        }
        return iconRes;
    }

    /**
     * Returns 0 for CATEGORY_GIFTBAG and for unknown categories, which makes isValidTask reject
     * them unless the gift-bag branch applies.
     */
    public int getTitleRes() {
        int titleRes = 0;
        switch (category) {
            case EarnTask.CATEGORY_DIY_THEME:
                titleRes = R.string.ad_task_diy_theme;
                break;
            case EarnTask.CATEGORY_CHANGE_THEME:
                titleRes = R.string.ad_task_change_theme;
                break;
            case EarnTask.CATEGORY_VIDEO:
                titleRes = R.string.ad_task_watch_video;
                break;
            case EarnTask.CATEGORY_NEWS:
                titleRes = R.string.news_reward_title;
                break;
            case EarnTask.CATEGORY_WHEEL:
                titleRes = R.string.ad_task_wheel;
                break;
            case EarnTask.CATEGORY_APPLY_THEME:
                titleRes = R.string.ad_task_apply_theme;
                break;
            case EarnTask.CATEGORY_GAME:
                titleRes = R.string.ad_task_game;
                break;
            default:
                break;
        }
        return titleRes;
    }

    /**
     * Shows the most a user can earn in a day: coins times dailyTimes, with dailyTimes of 0 or
     * less counted as one run. For example, coins 20 with dailyTimes 5 formats 100, while coins 20
     * with dailyTimes 0 formats 20. The amount is highlighted with a 1.3 scale and a fixed colour.
     */
    public Spannable getDescribeText(Context context) {
        int times = dailyTimes > 0 ? dailyTimes : 1;
        return SpannableUtils.formatHighlight(
                context, R.string.ad_earn_up_one_day, CmbFormatter.format(coins * times), 1.3f, 0xfffee94d);
    }

    /**
     * Unknown categories keep the starting 1000, and the two theme-choosing categories are pinned
     * to 1000. Every other known category reads its priority from AbTestConfig.
     */
    public int getPriority() {
        int priority = 1000;
        switch (category) {
            case CATEGORY_VIDEO:
                priority = AbTestConfig.getVideoTaskPriority();
                break;
            case CATEGORY_NEWS:
                priority = AbTestConfig.getNewsTaskPriority();
                break;
            case CATEGORY_WHEEL:
                priority = AbTestConfig.getWheelTaskPriority();
                break;
            case CATEGORY_GIFTBAG:
                priority = AbTestConfig.getGiftbagTaskPriority();
                break;
            case CATEGORY_APPLY_THEME:
                priority = AbTestConfig.getApplyThemeTaskPriority();
                break;
            case CATEGORY_GAME:
                priority = AbTestConfig.getGameTaskPriority();
                break;
            case CATEGORY_CHANGE_THEME:
                priority = 1000;
                break;
            case CATEGORY_DIY_THEME:
                priority = 1000;
                break;
            default:
                break;
        }
        return priority;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one but not the other shifts every later value.
     */
    protected EarnTask(Parcel in) {
        tid = in.readInt();
        title = in.readString();
        category = in.readInt();
        coins = in.readInt();
        completeTime = in.readLong();
        limitType = in.readInt();
        coolTime = in.readLong();
        dailyTimes = in.readInt();
        remainingTimes = in.readInt();
        remainingSeconds = in.readLong();
        // canDo travels as a byte, 1 for true and 0 for false.
        canDo = in.readByte() != 0;
        gameUrl = in.readString();
    }

    @Override
    public String toString() {
        // Only tid is included, and equals and hashCode both build on this string, so changing it
        // changes what counts as the same task.
        return "EarnTask{" +
                "tid=" + tid +
                '}';
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Two tasks are equal when their tids match, whatever their other fields; for instance,
        // tid 7 renders as EarnTask{tid=7} for both.
        if (obj instanceof EarnTask) {
            return obj.toString().equals(toString());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals because both hash and compare the same tid-only string.
        return toString().hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(tid);
        dest.writeString(title);
        dest.writeInt(category);
        dest.writeInt(coins);
        dest.writeLong(completeTime);
        dest.writeInt(limitType);
        dest.writeLong(coolTime);
        dest.writeInt(dailyTimes);
        dest.writeInt(remainingTimes);
        dest.writeLong(remainingSeconds);
        dest.writeByte((byte) (canDo ? 1 : 0));
        dest.writeString(gameUrl);
    }

    public static final Creator<EarnTask> CREATOR = new Creator<EarnTask>() {
        @Override
        public EarnTask createFromParcel(Parcel in) {
            return new EarnTask(in);
        }

        @Override
        public EarnTask[] newArray(int size) {
            return new EarnTask[size];
        }
    };

    /**
     * A gift-bag task counts only while canDo is set, because getTitleRes gives it 0. Any other
     * task needs a title resource and a non-empty description, and the description is built only
     * after the title check passes.
     */
    public boolean isValidTask(Context context) {
        return (category == CATEGORY_GIFTBAG && canDo) || (getTitleRes() != 0 && !TextUtils
                .isEmpty(getDescribeText(context)));
    }
}
