/*
 * Extends the shared report record with the input word, the input type, the chosen pinyin and a
 * split count and content. Its toJson builds on the base object and adds five more keys.
 */
package com.android.inputmethod.latin.report.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalInputType extends AssociationInputType {
    /**
     * input word
     */
    private String mInputWord;

    /**
     * input type
     */
    private String mInputType;

    /**
     * choose pinyin
     */
    private String mChoosePinyin;

    /**
     * split count
     */
    private String mSplitCount;

    /**
     * split content
     */
    private String mSplitContent;

    public String getInputWord() {
        return mInputWord;
    }

    public void setInputWord(String inputWord) {
        mInputWord = inputWord;
    }

    public String getInputType() {
        return mInputType;
    }

    public void setInputType(String inputType) {
        mInputType = inputType;
    }

    public String getChoosePinyin() {
        return mChoosePinyin;
    }

    public void setChoosePinyin(String choosePinyin) {
        mChoosePinyin = choosePinyin;
    }

    public String getSplitCount() {
        return mSplitCount;
    }

    public void setSplitCount(String splitCount) {
        mSplitCount = splitCount;
    }

    public String getSplitContent() {
        return mSplitContent;
    }

    public void setSplitContent(String splitContent) {
        mSplitContent = splitContent;
    }

    /**
     * The split count is stored as a String and written under "sc" as a JSON string, not as a
     * number.
     */
    private static final String KEY_INPUT_WORD = "iword";
    private static final String KEY_INPUT_TYPE = "itype";
    private static final String KEY_CHOOSE_PINYIN = "cpinyin";
    private static final String KEY_SPLIT_COUNT = "sc";
    private static final String KEY_SPLIT_CONTENT = "scontent";

    /**
     * Unset fields are left out, as in the base serialiser. A record with only the split fields
     * set yields just "sc" and "scontent".
     */
    public static JSONObject toJson(NormalInputType data) throws JSONException {

        JSONObject jsonObject = AssociationInputType.toJson(data);

        jsonObject.put(KEY_INPUT_WORD, data.getInputWord());
        jsonObject.put(KEY_INPUT_TYPE, data.getInputType());
        jsonObject.put(KEY_CHOOSE_PINYIN, data.getChoosePinyin());
        jsonObject.put(KEY_SPLIT_COUNT, data.getSplitCount());
        jsonObject.put(KEY_SPLIT_CONTENT, data.getSplitContent());

        return jsonObject;
    }
}
