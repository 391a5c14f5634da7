package com.android.inputmethod.latin;

/**
 * Debug switch: when set, suggestions come from the personal dictionary only.
 */
public class DictionaryFilterConfig {

    public static boolean filterOtherDictionary = false;
}
