package panda.keyboard.emoji.commercial.earncoin.aidl;

/**
 * The earn service's client under the name the reward screens use.
 */
public class CoinServiceManager extends EarnServiceClient {
}
