package panda.keyboard.emoji.badge.aidl;

/**
 * Told when a badge is activated.
 */
public interface IBadgeListener {

    void onBadgeActivated();

    abstract class Stub implements IBadgeListener {
    }
}
