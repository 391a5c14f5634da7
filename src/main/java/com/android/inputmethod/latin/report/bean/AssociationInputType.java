/*
 * Holds the string fields shared by every input report record, and toJson turns a record into a
 * JSONObject under short fixed keys. The two subclass serialisers call this toJson first and then
 * add their own keys to the object it returns.
 */
package com.android.inputmethod.latin.report.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every field is a String, including order and time, so callers format numbers themselves before
 * setting them.
 */
public class AssociationInputType {
    /**
     * choose word
     */
    private String mChooseWord;

    /**
     * choose position
     */
    private String mChooseOrder;

    /**
     * choose type
     */
    private String mChooseType;

    /**
     * choose time
     */
    private String mChooseTime;

    /**
     * content
     */
    private String mContent;

    /**
     * first word
     */
    private String mFirstWord;

    /**
     * first screen word
     */
    private String mFirstScreen;

    public String getChooseWord() {
        return mChooseWord;
    }

    public void setChooseWord(String chooseWord) {
        mChooseWord = chooseWord;
    }

    public String getChooseOrder() {
        return mChooseOrder;
    }

    public void setChooseOrder(String chooseOrder) {
        mChooseOrder = chooseOrder;
    }

    public String getChooseType() {
        return mChooseType;
    }

    public void setChooseType(String chooseType) {
        mChooseType = chooseType;
    }

    public String getChooseTime() {
        return mChooseTime;
    }

    public void setChooseTime(String chooseTime) {
        mChooseTime = chooseTime;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public String getFirstWord() {
        return mFirstWord;
    }

    public void setFirstWord(String firstWord) {
        mFirstWord = firstWord;
    }

    public String getFirstScreen() {
        return mFirstScreen;
    }

    public void setFirstScreen(String firstScreen) {
        mFirstScreen = firstScreen;
    }

    /**
     * These short key strings make up the JSON wire format. Renaming one changes the output that
     * readers of the report must parse.
     */
    private static final String KEY_CHOOSE_WORD = "cword";
    private static final String KEY_CHOOSE_ORDER = "corder";
    private static final String KEY_CHOOSE_TYPE = "ctype";
    private static final String KEY_CHOOSE_TIME = "ctime";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_FIRST_WORD = "firword";
    private static final String KEY_FIRST_SCREEN = "firscreen";

    /**
     * With org.json, putting a null value removes that key, so fields that were never set are left
     * out of the object instead of being written as null.
     */
    public static JSONObject toJson(AssociationInputType data) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_CHOOSE_WORD, data.getChooseWord());
        jsonObject.put(KEY_CHOOSE_ORDER, data.getChooseOrder());
        jsonObject.put(KEY_CHOOSE_TYPE, data.getChooseType());
        jsonObject.put(KEY_CHOOSE_TIME, data.getChooseTime());
        jsonObject.put(KEY_CONTENT, data.getContent());
        jsonObject.put(KEY_FIRST_WORD, data.getFirstWord());
        jsonObject.put(KEY_FIRST_SCREEN, data.getFirstScreen());

        return jsonObject;
    }
}
