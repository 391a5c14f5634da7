package panda.keyboard.emoji.commercial.earncoin.aidl;

/**
 * The earn service's client under the name the lucky wheel uses.
 */
public class EarnCoinManager extends EarnServiceClient {
}
