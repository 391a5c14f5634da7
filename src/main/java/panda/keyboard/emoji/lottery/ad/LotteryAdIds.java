package panda.keyboard.emoji.lottery.ad;

/**
 * Ad unit ids of the lottery's ads.
 */
public class LotteryAdIds {

    public static String adId1 = "ADMOB_LOTTERY_AD_UNIT_ID_1";
    public static String adId2 = "ADMOB_LOTTERY_AD_UNIT_ID_2";
}
