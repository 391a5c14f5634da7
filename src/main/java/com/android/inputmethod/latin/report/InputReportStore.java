/*
 * Collects three kinds of input report records in one shared in-memory store and serialises such
 * records to a JSON array string. Callers reach the single instance through getInstance(), append
 * records with the add methods, and read the live lists back through the getters. clearAll()
 * empties all three lists at once. The static toJsonString works on any list of records, and each
 * element is written by the toJson of its own runtime type.
 */
package com.android.inputmethod.latin.report;

import com.android.inputmethod.latin.report.bean.AssociationInputType;
import com.android.inputmethod.latin.report.bean.BackspaceInputType;
import com.android.inputmethod.latin.report.bean.NormalInputType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputReportStore {

    /**
     * Volatile, so the double-checked locking in getInstance() sees a fully built store once the
     * reference is non-null.
     */
    private static volatile InputReportStore instance;

    /**
     * The getters return these exact list objects, so changes a caller makes to a returned list
     * show up in the store.
     */
    private List<NormalInputType> normalInputs = new ArrayList<NormalInputType>();
    private List<BackspaceInputType> backspaceInputs = new ArrayList<BackspaceInputType>();
    private List<AssociationInputType> associationInputs = new ArrayList<AssociationInputType>();

    private InputReportStore() {

    }

    /**
     * Lazily creates the store under a class lock. The second null check stops two threads that
     * both passed the first check from each making an instance.
     */
    public static InputReportStore getInstance() {
        if (instance == null) {
            synchronized (InputReportStore.class) {
                if (instance == null) {
                    instance = new InputReportStore();
                }
            }
        }
        return instance;
    }

    public void addNormalInput(NormalInputType inputType) {
        normalInputs.add(inputType);
    }

    public void addBackspaceInput(BackspaceInputType inputType) {
        backspaceInputs.add(inputType);
    }

    public void addAssociationInput(AssociationInputType inputType) {
        associationInputs.add(inputType);
    }

    public List<NormalInputType> getNormalInputs() {
        return normalInputs;
    }

    public List<BackspaceInputType> getBackspaceInputs() {
        return backspaceInputs;
    }

    public List<AssociationInputType> getAssociationInputs() {
        return associationInputs;
    }

    public void clearAll() {
        associationInputs.clear();
        backspaceInputs.clear();
        normalInputs.clear();
    }

    /**
     * The result is an empty array "[]" for an empty list, and null if any record's toJson throws
     * JSONException.
     */
    public static String toJsonString(List<? extends AssociationInputType> list) {
        JSONArray jsonArray = new JSONArray();
        try {
            for (AssociationInputType inputType : list) {
                if (inputType == null) {
                    continue;
                }
                JSONObject jsonObject;
                // NormalInputType and BackspaceInputType are tested before the base case so each
                // subclass also writes its own extra keys. Anything else gets only the seven
                // shared keys.
                if (inputType instanceof NormalInputType) {
                    jsonObject = NormalInputType.toJson((NormalInputType) inputType);
                } else if (inputType instanceof BackspaceInputType) {
                    jsonObject = BackspaceInputType.toJson((BackspaceInputType) inputType);
                } else {
                    jsonObject = AssociationInputType.toJson(inputType);
                }
                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonArray.toString();
    }
}
