/*
 * Checks the singleton input report store: records of three kinds are added, read back through
 * their own getters, merged into one list and rendered by toJsonString as a JSON array. Each
 * record type writes only its own keys, and null entries in the list are left out of the output.
 * Clearing the store empties its lists, and an empty list renders as "[]".
 */
package com.android.inputmethod.latin.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.inputmethod.latin.report.bean.AssociationInputType;
import com.android.inputmethod.latin.report.bean.BackspaceInputType;
import com.android.inputmethod.latin.report.bean.NormalInputType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InputReportStoreTest {

    @Test
    public void recordsRenderAsJsonWithTheirOwnKeys() throws Exception {
        InputReportStore store = InputReportStore.getInstance();
        // The store is a shared singleton, so it is cleared first to keep records from other tests
        // out of the counts.
        store.clearAll();
        NormalInputType normal = new NormalInputType();
        normal.setChooseWord("ni");
        normal.setInputWord("nihao");
        BackspaceInputType back = new BackspaceInputType();
        back.setInputPinyin("hao");
        AssociationInputType assoc = new AssociationInputType();
        assoc.setContent("hello");
        store.addNormalInput(normal);
        store.addBackspaceInput(back);
        store.addAssociationInput(assoc);

        // The list's element type is AssociationInputType, and normal and backspace records are
        // added to it, so both must be assignable to that type.
        List<AssociationInputType> all = new ArrayList<>();
        all.addAll(store.getNormalInputs());
        // A null between records; the array length of 3 below shows toJsonString skips it.
        all.add(null);
        all.addAll(store.getBackspaceInputs());
        all.addAll(store.getAssociationInputs());
        JSONArray json = new JSONArray(InputReportStore.toJsonString(all));

        assertEquals(3, json.length());
        JSONObject first = json.getJSONObject(0);
        // Normal records render the chosen word as "cword" and the input word as "iword".
        assertEquals("ni", first.getString("cword"));
        assertEquals("nihao", first.getString("iword"));
        assertEquals("hao", json.getJSONObject(1).getString("ipinyin"));
        // The association record is rendered without the normal record's keys.
        assertTrue(!json.getJSONObject(2).has("iword"));
        assertEquals("hello", json.getJSONObject(2).getString("content"));

        store.clearAll();
        assertTrue(store.getNormalInputs().isEmpty());
        assertEquals("[]", InputReportStore.toJsonString(store.getAssociationInputs()));
    }
}
