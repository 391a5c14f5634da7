/*
 * Extends the shared report record with the typed word, the typed pinyin and the chosen pinyin,
 * and serialises all of them into a single JSON object.
 */
package com.android.inputmethod.latin.report.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class BackspaceInputType extends AssociationInputType {
    private String mInputWord;

    private String mInputPinyin;

    private String mChoosePinyin;

    public String getInputWord() {
        return mInputWord;
    }

    public void setInputWord(String inputWord) {
        mInputWord = inputWord;
    }

    public String getInputPinyin() {
        return mInputPinyin;
    }

    public void setInputPinyin(String inputPinyin) {
        mInputPinyin = inputPinyin;
    }

    public String getChoosePinyin() {
        return mChoosePinyin;
    }

    public void setChoosePinyin(String choosePinyin) {
        mChoosePinyin = choosePinyin;
    }

    /**
     * These use the same key strings as the matching fields in NormalInputType, so both record
     * kinds put those values under the same names.
     */
    private static final String KEY_INPUT_WORD = "iword";
    private static final String KEY_INPUT_PINYIN = "ipinyin";
    private static final String KEY_CHOOSE_PINYIN = "cpinyin";

    public static JSONObject toJson(BackspaceInputType data) throws JSONException {

        // Starts from the base object so the seven shared keys come first and these three are
        // added to the same object.
        JSONObject jsonObject = AssociationInputType.toJson(data);

        jsonObject.put(KEY_INPUT_WORD, data.getInputWord());
        jsonObject.put(KEY_INPUT_PINYIN, data.getInputPinyin());
        jsonObject.put(KEY_CHOOSE_PINYIN, data.getChoosePinyin());

        return jsonObject;
    }
}
