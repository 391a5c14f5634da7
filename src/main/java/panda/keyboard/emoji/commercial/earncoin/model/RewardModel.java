package panda.keyboard.emoji.commercial.earncoin.model;

import java.util.List;

/**
 * The rewards server's answer for an action's ladder: ret 1 on success.
 */
public class RewardModel {

    public int ret;

    public DataModel data;

    public static class DataModel {

        /** Seconds until the ladder starts again. */
        public long clearTime;

        /** The times the action was done since the ladder started. */
        public int completedNum;

        public List<LaddersInfoModel> laddersInfo;

        /** A step: its reward of coins once the action was done num times. */
        public static class LaddersInfoModel {

            public int num;

            public int coins;

            public boolean canGetReward;

            public boolean alreadyGetReward;
        }
    }
}
