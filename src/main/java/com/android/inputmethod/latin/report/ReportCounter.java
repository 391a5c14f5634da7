/*
 * Keeps process-wide running totals of typing events such as commits, rejects, deletes, words,
 * pinyin, symbols, emoji, swipes and undos. Callers bump the totals through the increment and add
 * methods and read them through the getters. release() drops the shared instance, so the next
 * getInstance() returns a fresh counter with every total back at zero. It also resets the pinyin
 * decoder's report correction count at the same time.
 */
package com.android.inputmethod.latin.report;

import com.android.inputmethod.pinyin.PinyinDecoderService;

public class ReportCounter {
    private int deleteCount;
    private int rejectCount;
    private int commitCount;
    private int inputCount;
    private int wordCount;

    private int pinyinCount;
    private int symbolCount;
    private int emojiCount;
    private int swipeCount;
    private int undoCount;

    /**
     * Public and volatile, so release() can clear it and a later getInstance() sees the change.
     */
    public static volatile ReportCounter instance;

    public static ReportCounter getInstance() {
        // Reads the volatile field once into a local, so the common non-null path costs one
        // volatile read.
        ReportCounter counter = instance;
        if(counter == null) {
            synchronized(ReportCounter.class) {
                counter = instance;
                if(counter == null) {
                    counter = instance = new ReportCounter();
                }
            }
        }

        return counter;
    }

    /**
     * Resets the decoder's report count before dropping the instance, so the decoder's figure and
     * these totals start over together.
     */
    public static void release() {
        PinyinDecoderService.getInstance().getLockedDecoder().resetCorrNumForReport();

        instance = null;
    }

    private ReportCounter() {

    }

    public int getCommitCount() {
        return commitCount;
    }

    public void incrementCommitCount() {
        commitCount++;
    }

    public int getRejectCount() {
        return rejectCount;
    }

    public void incrementRejectCount() {
        rejectCount++;
    }

    public int getDeleteCount() {
        return deleteCount;
    }

    public void incrementDeleteCount() {
        deleteCount++;
    }

    public int getInputCount() {
        return inputCount;
    }

    public void incrementInputCount() {
        inputCount++;
    }

    public int getWordCount() {
        return wordCount;
    }

    /**
     * Adds size rather than one. For example, totals of 3 then addWordCount(4) give 7, and a
     * negative size lowers the total.
     */
    public void addWordCount(int size) {
        wordCount += size;
    }

    public int getPinyinCount() {
        return pinyinCount;
    }

    public void incrementPinyinCount() {
        pinyinCount++;
    }

    public int getSymbolCount() {
        return symbolCount;
    }

    public void incrementSymbolCount() {
        symbolCount++;
    }

    public int getEmojiCount() {
        return emojiCount;
    }

    public void incrementEmojiCount() {
        emojiCount++;
    }

    public int getSwipeCount() {
        return swipeCount;
    }

    public void incrementSwipeCount() {
        swipeCount++;
    }

    public int getUndoCount() {
        return undoCount;
    }

    public void incrementUndoCount() {
        undoCount++;
    }
}
