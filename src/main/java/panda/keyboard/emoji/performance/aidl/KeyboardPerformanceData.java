/*
 * Read-only holder of typing counters: seven int counts and one float distance, each exposed by a
 * plain getter. No constructor or setter in this class assigns the fields, so an instance made
 * here reads 0 from every getter.
 */
package panda.keyboard.emoji.performance.aidl;

/**
 * Typing performance counters of the keyboard.
 */
public class KeyboardPerformanceData {

    private int allTaps;
    private int efficient;
    private int tapSaved;
    private int wordsPredicted;
    private int wordsCompleted;
    private int wordsCorrected;
    private int wordsFlowed;
    /**
     * The only non-integer value, so fractional distances are kept where every other field counts
     * whole events.
     */
    private float distanceFlowed;

    public int getAllTaps() {
        return allTaps;
    }

    public int getEfficient() {
        return efficient;
    }

    public int getTapSaved() {
        return tapSaved;
    }

    public int getWordsPredicted() {
        return wordsPredicted;
    }

    public int getWordsCompleted() {
        return wordsCompleted;
    }

    public int getWordsCorrected() {
        return wordsCorrected;
    }

    public int getWordsFlowed() {
        return wordsFlowed;
    }

    public float getDistanceFlowed() {
        return distanceFlowed;
    }
}
