package com.android.inputmethod.latin.utils;

import com.android.inputmethod.latin.common.StringUtils;

import java.util.Locale;

/**
 * Utility class that stores a word being composed and allows cycling through
 * different case transforms of the word.
 */
public class CaseCyclingComposer {

  /**
   * Shared zero-length split-point array, so the constructor's initial reset needs no allocation.
   */
  private static final int[] EMPTY_INTS = new int[0];

  // The four possible transforms (listed in order for cycling).
  private static final int[] CASE_MODES = {0, 1, 2, 3};

  // May have whitespace trimmed from the typed text.
  private String typedText;
  // The base start, used to compute this.start after trimming the base text.
  private int baseStart;
  // These are last set by reset(), cycleCase() or trimWhitespace().
  private String currentText;
  private int start, end;
  private int[] splitPoints;
  private Locale locale;
  private int caseIndex;
  private boolean hasExplicitCase;
  private boolean active;
  private boolean enabled = true;

  /**
   * Returns an index into CASE_MODES based on the detected input case for text.
   */
  private static final int classifyCase(final String text, final int[] splitPoints) {
    if (StringUtils.isIdenticalAfterUpcase(text)) {
      // if it's all caps, say so
      return 3;
    } else if (StringUtils.isIdenticalAfterDowncase(text)) {
      // if it's all lower, claim that
      return 1;
    } else if (StringUtils.isIdenticalAfterCapitalizeEachWord(text, splitPoints)) {
      // if it's capitalized, camel, etc
      return 2;
    }
    return 0;
  }

  public CaseCyclingComposer() {
    // Starts from an empty span at -1..-1, then clears the active flag, so isActive() stays false
    // until a caller resets with a real word.
    reset(-1, -1, "", Locale.getDefault(), EMPTY_INTS);
    deactivate();
  }

  /**
   * Resets member variables associated with each word (start, end, currentText, etc.).
   */
  public void reset(int start, int end, String text, final Locale locale, final int[] splitPoints) {
    // While disabled, every field keeps its previous value and the composer does not become
    // active.
    if (!enabled) {
      // If disabled don't respond to any more commands!
      return;
    }
    this.baseStart = start;
    this.typedText = text;
    this.start = start;
    this.end = end;
    this.currentText = text;
    // Classification runs on the untrimmed typed text and the given split points.
    int matchedIndex = classifyCase(typedText, splitPoints);
    this.locale = locale;
    this.splitPoints = splitPoints;

    // only allow cycling through transforms that wouldn't be identical
    if (matchedIndex == 0) {
      hasExplicitCase = false;
      caseIndex = 0;
    } else {
      hasExplicitCase = true;
      // Searches from the end for the detected mode; with CASE_MODES = {0, 1, 2, 3} the index
      // found equals the mode itself.
      int index = CASE_MODES.length - 1;
      // Find index into CASE_MODES that matches the detected matchedIndex.
      while (index > 0 && CASE_MODES[index] != matchedIndex) {
        index--;
      }
      caseIndex = index;
    }

    active = true;
  }

  /**
   * Returns true if the composer is actively tracking the state of a word.
   */
  public boolean isActive() {
    return active;
  }

  public void deactivate() {
    active = false;
  }

  public void enable() {
    enabled = true;
  }
  public void disable() {
    enabled = false;
  }
  public boolean isEnabled() {
    return enabled;
  }

  public boolean matchesSpan(final int otherStart, final int otherEnd) {
    return start == otherStart && end == otherEnd;
  }

  /**
   * Cycles to the next case in the list of possible cases.
   */
  public void cycleCase() {
    final String prevText = currentText;
    int cycledCount = 0;
    // don't allow identical cases next to each other
    do {
      // When the typed text already matches an explicit case, mode 0 would repeat that case, so it
      // is skipped. For typed "hello" (mode 1), the cycle is "Hello", "HELLO", "hello", skipping
      // 0.
      caseIndex = (caseIndex + 1) % CASE_MODES.length;
      if (CASE_MODES[caseIndex] == 0 && hasExplicitCase) {
        caseIndex = (caseIndex + 1) % CASE_MODES.length;
      }
      cycledCount++;

      switch (CASE_MODES[caseIndex]) {
      case 0:
        currentText = typedText;
        break;
      case 1:
        currentText = typedText.toLowerCase(locale);
        break;
      case 2:
        currentText = StringUtils.capitalizeEachWord(typedText, splitPoints, locale);
        break;
      case 3:
        currentText = typedText.toUpperCase(locale);
        break;
      default:
        currentText = typedText;
        break;
      }
    } while (currentText.equals(prevText) && cycledCount < CASE_MODES.length + 1);

    // Case changes can alter length, for example 'ß' upper-casing to "SS", so the end is
    // recomputed from start.
    end = start + currentText.length();
  }

  /**
   * Trims whitespace from the base text so that the current text will be active only on non-space
   * characters.
   */
  public void trimWhitespace() {
    int startIndex = 0;
    int limit = typedText.length();
    while (startIndex < limit){
      int c = typedText.codePointAt(startIndex);
      if (Character.isWhitespace(c)) {
        startIndex = typedText.offsetByCodePoints(startIndex, 1);
      } else {
        break;
      }
    }

    int endIndex = limit;
    while (endIndex > 0) {
      int c = typedText.codePointBefore(endIndex);
      if (Character.isWhitespace(c)) {
        endIndex = typedText.offsetByCodePoints(endIndex, -1);
      } else {
        break;
      }
    }

    // No leading or trailing whitespace, so nothing changes.
    if (startIndex == 0 && limit == endIndex) {
      return;
    }
    // Text that is all whitespace leaves every field unchanged.
    if (startIndex < endIndex) {
      // The end must use baseStart before it shifts. With baseStart 10 and typed "  ab ",
      // startIndex is 2 and endIndex is 4, giving end 14, start 12 and text "ab".
      end = baseStart + endIndex;
      baseStart += startIndex;
      start = baseStart;
      typedText = typedText.substring(startIndex, endIndex);
      currentText = typedText;
    }
  }

  public String getCurrentText() {
    return currentText;
  }

  public int getStart() {
    return start;
  }

  public int getEnd() {
    return end;
  }

  public int getCaseMode() {
    return CASE_MODES[caseIndex];
  }
}
