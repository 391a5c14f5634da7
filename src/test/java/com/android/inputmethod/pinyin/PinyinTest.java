/*
 * Runs the Pinyin decoder service through one session. With no dictionary open, a search returns 0
 * and gives no choices. Opening a missing file leaves the decoder without input, while opening a
 * 64-byte file of zeros gives empty input and choice arrays, and closing returns input to null. In
 * between, it checks that the report counter sums commits and words and that release resets the
 * counts seen through getInstance.
 */
package com.android.inputmethod.pinyin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.android.inputmethod.latin.report.ReportCounter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The decoder's user dictionary path, in this test's files folder, must fit its 100-byte buffer.
 * Robolectric names that folder /tmp/robolectric-&lt;class&gt;_&lt;method&gt;&lt;up to 20 digits&gt;,
 * so class and method names stay at 15 characters together.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinTest {

    @Test
    public void open() throws Exception {
        PinyinDecoderService service = PinyinDecoderService.getInstance();
        PinyinDecoderService.LockedDecoder decoder = service.getLockedDecoder();
        // Search over the two bytes of "ni" with no dictionary open finds 0 results.
        assertEquals(0, decoder.search(new byte[] {'n', 'i'}, 2, true, ""));
        assertNull(decoder.getChoicePinyins());

        File dict = new File(RuntimeEnvironment.getApplication().getFilesDir(), "dict.dat");
        // The dictionary file is 64 zero bytes, matching the length of 64 passed to
        // openDictionary.
        Files.write(dict.toPath(), new byte[64]);
        // The ".gone" suffix names a file that does not exist, so nothing opens and input stays
        // null.
        service.openDictionary(dict.getPath() + ".gone", 0, 64);
        assertNull(decoder.getInput());
        service.openDictionary(dict.getPath(), 0, 64);
        // Once a dictionary opens, input and choices turn from null into empty arrays.
        assertEquals(0, decoder.getInput().length);
        assertEquals(0, decoder.getChoicePinyins().length);

        ReportCounter counter = ReportCounter.getInstance();
        counter.incrementCommitCount();
        counter.incrementCommitCount();
        counter.addWordCount(3);
        // Read through a fresh getInstance call, so both handles see the same counts: 2 commits
        // and 3 words.
        assertEquals(2, ReportCounter.getInstance().getCommitCount());
        assertEquals(3, counter.getWordCount());
        ReportCounter.release();
        assertEquals(0, decoder.getCorrNumForReport());
        // After release, getInstance returns counts of 0 again.
        assertEquals(0, ReportCounter.getInstance().getCommitCount());
        assertEquals(0, ReportCounter.getInstance().getWordCount());

        service.closeDictionary();
        // Closing the dictionary returns input to null, as before the first open.
        assertNull(decoder.getInput());
    }
}
