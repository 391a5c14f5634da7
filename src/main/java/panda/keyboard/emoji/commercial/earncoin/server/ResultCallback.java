package panda.keyboard.emoji.commercial.earncoin.server;

/**
 * The result of an earn server call: its value, or a failure code.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code);
}
