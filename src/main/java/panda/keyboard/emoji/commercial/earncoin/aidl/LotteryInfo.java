package panda.keyboard.emoji.commercial.earncoin.aidl;

/**
 * The result of the last lottery draw: the prize's place on the wheel, its coins, and the spins
 * left of the day's total.
 */
public class LotteryInfo {

    public int placeId;

    public int coins;

    public int remainCount;

    public int totalCount;
}
