package panda.keyboard.emoji.news;

import java.util.List;

import panda.keyboard.emoji.commercial.earncoin.aidl.CoinServiceManager;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnServiceClient;
import panda.keyboard.emoji.commercial.earncoin.aidl.EarnTask;
import panda.keyboard.emoji.commercial.earncoin.aidl.RewardInfo;

/**
 * The news feature: its day colours, and the reader's reward info from the earn service, loaded
 * when the feature starts and again on each refresh.
 */
public class NewsManager {

    private static NewsManager instance;

    private final NewsThemeColors themeColors = new NewsThemeColors(0xff212640, 0xff8492a7, 0xffffffff);
    private RewardInfo rewardInfo;

    public static synchronized NewsManager getInstance() {
        if (instance == null) {
            instance = new NewsManager();
            instance.refreshRewardInfo();
        }
        return instance;
    }

    public NewsThemeColors getThemeColors() {
        return themeColors;
    }

    /** The reward info of the last refresh, or null before one has answered. */
    public RewardInfo getRewardInfo() {
        return rewardInfo;
    }

    public void refreshRewardInfo() {
        final EarnServiceClient client = CoinServiceManager.getInstance();
        client.fetchUserInfo(new CoinServiceManager.Callback() {
            @Override
            public void onSuccess() {
                RewardInfo info = new RewardInfo();
                info.userInfo = client.getUserInfo();
                List<EarnTask> tasks = client.getTaskList();
                for (int i = 0; tasks != null && i < tasks.size(); i++) {
                    if (tasks.get(i).category == EarnTask.CATEGORY_NEWS) {
                        info.taskWinCoins = tasks.get(i).coins;
                    }
                }
                rewardInfo = info;
            }

            @Override
            public void onFailure(int code) {
            }
        });
    }

    /** Text colours (primary dark, secondary light) and the background of the news screens by day. */
    public static class NewsThemeColors {

        public final int primaryColor;

        public final int secondaryColor;

        public final int backgroundColor;

        NewsThemeColors(int primaryColor, int secondaryColor, int backgroundColor) {
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
            this.backgroundColor = backgroundColor;
        }
    }
}
