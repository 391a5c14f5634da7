/*
 * Wraps a native pinyin decoder library behind a lazily built singleton, with a reader-writer lock
 * guarding the native state. Callers get the one LockedDecoder from getLockedDecoder and route
 * search, choice, prediction and report calls through it. Each of those calls runs only when
 * decoderOpen is set and the read lock can be taken at once; otherwise it returns 0 or null, or
 * does nothing. reopenDictionary holds the write lock while it closes and reopens the native
 * decoder, so no read-locked call overlaps the swap. openDictionary and closeDictionary take no
 * lock themselves.
 */
package com.android.inputmethod.pinyin;

import android.content.Context;
import android.util.Log;

import com.android.inputmethod.latin.report.bean.BackspaceInputType;
import com.android.inputmethod.latin.report.bean.NormalInputType;
import com.telbenex.keyboard.commonutils.AppGlobals;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class PinyinDecoderService {

  /**
   * Built by the first getInstance call and returned unchanged after that.
   */
  private static PinyinDecoderService instance = null;
  /**
   * The single LockedDecoder given to every caller, created in the constructor.
   */
  private LockedDecoder lockedDecoder = null;

  /**
   * Used to lock the decoder while it is closed and reopened.
   */
  private final ReentrantReadWriteLock decoderLock = new ReentrantReadWriteLock();

  /**
   * Resolved when the singleton is built, inside the app's private files directory.
   * fillUserDictPath copies it into the byte buffer that the native open call receives.
   */
  private String userDictPath = AppGlobals.getInstance().getContext().getFileStreamPath(
      "usrDict.dat").getPath();

  /**
   * Static, so shared by every wrapper call. It holds the result of the last native open and is
   * cleared by closeDictionary, and every LockedDecoder method checks it before touching native
   * code.
   */
  private static boolean decoderOpen;

  /**
   * Gives any code having a lock handle a limited interface to the decoder.
   */
  public final class LockedDecoder {

    /**
     * Private, so instances come only from the enclosing service's constructor.
     */
    private LockedDecoder() {
    }

    public int search(byte[] py, int pyLen, boolean isClean,
        String prevLemma) {
      // The flag is checked first, so no lock is taken while the decoder is closed. tryLock
      // returns at once instead of waiting while reopenDictionary holds the write lock, and the
      // method then falls through to 0. The finally block releases the read lock even if the
      // native call throws.
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImSearch(py, pyLen, isClean, prevLemma);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    /**
     * Gets the pinyin strings of the current choices.
     */
    public String[] getChoicePinyins() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImGetChoicePinyin();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      // null means the decoder is closed or is being reopened, so callers must check for it.
      return null;
    }

    public int vagueSearch(ArrayList<ArrayList<Byte>> py, boolean isClean,
        String prevLemma) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImVagueSearch(py, isClean, prevLemma);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    public int choosePinyin(int pyChoiceId) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImChoosePinyin(pyChoiceId);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    /**
     * Gets a batch of choices starting at the given index. Loading stops once
     * enough single-character choices are found or the time budget is used
     * up, unless only a few choices remain.
     */
    public List<String> getChoices(int begin, int minChoiceSize,
        int fixedLen, int totalChoices, boolean simple) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          // Start time for the 50 ms loading budget checked further down.
          long start = System.currentTimeMillis();
          Vector<String> retStr = new Vector<String>();
          String str;
          int totalNum = 0;
          int singlecharNum = 0;
          int i = begin;
          while (true) {
            str = PinyinDecoderService.nativeImGetChoice(i);
            // Only absolute choice 0 loses its first fixedLen characters. A batch that starts at a
            // later begin keeps its strings whole.
            if (i == 0) {
              // Skip the fixed part of the first choice.
              str = str.substring(fixedLen);
            }
            str = str.trim();
            retStr.add(str);
            // Length is measured after trimming, so a choice padded with spaces still counts as a
            // single character.
            if (str.length() == 1) {
              singlecharNum++;
            }
            i++;
            totalNum++;
            // Number of choices left after this one. Both early stops below need more than 5 left,
            // so a short tail is always loaded. For example, with totalChoices 40 and i 36 the
            // value is 4, so the loop runs on to 40.
            int countLimit = totalChoices - i;

            // The body runs once before this check, so a begin at or past totalChoices still
            // fetches one entry.
            if (i >= totalChoices) {
              break;
            }
            // Example: with begin 0 and minChoiceSize 50, the loop can stop at i 50 or later, once
            // 30 single-character choices have been seen and more than 5 remain.
            if (i >= begin + minChoiceSize && singlecharNum >= 30
                && countLimit > 5) {
              break;
            }
            // The clock is read only after every 20th entry, when totalNum is 20, 40 and so on.
            if (totalNum % 20 != 0) {
              continue;
            }

            long current = System.currentTimeMillis();
            // Stops once 50 ms or more have passed since loading began, provided more than 5
            // choices remain.
            if (current - start >= 50 && countLimit > 5) {
              break;
            }
          }
          return retStr;
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }

    public int[] getInput() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return PinyinDecoderService.nativeImGetInput();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }

    public int backspace() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return PinyinDecoderService.nativeImBackSpace();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    public String getCompleteLemma() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImGetCompleteLemma();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }

    public void setCompleteLemma(String str) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          nativeImSetCompleteLemma(str);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
    }

    public int choose(int candId) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImChoose(candId);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    /**
     * Gets the number of the predicted items.
     */
    public int getPredictsNum(String fixedStr) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeImGetPredictsNum(fixedStr);
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    /**
     * Gets a batch of predicted choices starting at the given index. Loading
     * stops once enough single-character items are found or the time budget
     * is used up, unless only a few items remain.
     */
    public List<String> getPredictItems(int begin, int minChoiceSize,
        int totalChoices, boolean simple) {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          long start = System.currentTimeMillis();
          Vector<String> retStr = new Vector<String>();
          String str;
          int totalNum = 0;
          int singlecharNum = 0;
          int i = begin;
          while (true) {
            // Same batching rules as getChoices, except that no fixed prefix is stripped from any
            // item.
            str = PinyinDecoderService.nativeImGetPredictItem(i);
            str = str.trim();
            retStr.add(str);
            if (str.length() == 1) {
              singlecharNum++;
            }
            i++;
            totalNum++;

            int countLimit = totalChoices - i;

            if (i >= totalChoices) {
              break;
            }
            if (i >= begin + minChoiceSize && singlecharNum >= 30
                && countLimit > 5) {
              break;
            }
            if (totalNum % 20 != 0) {
              continue;
            }

            long current = System.currentTimeMillis();
            if (current - start >= 50 && countLimit > 5) {
              break;
            }
          }
          return retStr;
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }

    /**
     * Gets the version id of the loaded dictionary.
     */
    public int getDictVersion() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeGetDictVersion();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    public NormalInputType getNormalInputData() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeGetNormalInputData();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }
    
    public BackspaceInputType getBackspaceInputData() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeGetBackspaceInputData();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return null;
    }

    public int getCorrNumForReport() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          return nativeGetCorrNumForReport();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
      return 0;
    }

    public void resetCorrNumForReport() {
      if (decoderOpen && decoderLock.readLock().tryLock()) {
        try {
          nativeResetCorrNumForReport();
        } finally {
          decoderLock.readLock().unlock();
        }
      }
    }
  }

  static {
    try {
      // Runs once, when the class is initialized. A load failure is only logged, and any later
      // native call then throws UnsatisfiedLinkError.
      System.loadLibrary("jni_pinyinime");
    } catch (UnsatisfiedLinkError e) {
      Log.e("PinyinDecoderService", "WARNING: Could not load jni_pinyinime natives");
      e.printStackTrace();
    }
  }

  /**
   * Implemented in jni_pinyinime. The wrappers in LockedDecoder call the search, choice,
   * prediction and report entry points; the open, close and reopen methods below call
   * nativeImOpenDecoderFd and nativeImCloseDecoder.
   */
  static native int nativeGetCorrNumForReport();
  
  static native void nativeResetCorrNumForReport();
  
  static native NormalInputType nativeGetNormalInputData();

  static native BackspaceInputType nativeGetBackspaceInputData();
  
  static native int nativeGetDictVersion();

  static native boolean nativeImOpenDecoder(final byte[] userDictPath,
      final byte[] dictBuf);

  static native boolean nativeImOpenDecoderFd(FileDescriptor fd, long startOffset,
      long length, final byte[] userDictPath);

  static native boolean nativeImCloseDecoder();

  static native boolean nativeImFlushCache();

  static native void nativeImSetMaxLens(int spellingMaxLen, int apostLen);

  static native int nativeImSearch(final byte[] pyBuf, int pyLen, boolean clean,
      String last);

  static native int nativeImAddLetter(byte letter);

  static native int nativeImBackSpace();

  static native String[] nativeImGetChoicePinyin();

  static native void nativeImResetSearch();

  static native int nativeImDelSearch(int pos, boolean is_pos_in_splid,
      boolean clear_fixed_this_step);

  static native int nativeImVagueSearch(ArrayList<ArrayList<Byte>> byteBuf,
      boolean clean, String lastComposing);

  static native String nativeImGetChoice(int choiceId);

  static native int nativeImChoose(int choiceId);

  static native int nativeImChoosePinyin(int pyChoiceId);

  static native int nativeImChoosePinyinByString(String s);

  static native int nativeImCancelLastChoice();

  static native int nativeImGetFixedLen();

  static native boolean nativeImCancelInput();

  static native String nativeImGetPyStr(boolean decoded);

  static native int[] nativeImGetInput();

  static native int nativeImGetPyStrLen(boolean decoded);

  static native String nativeImGetCompleteLemma();

  static native void nativeImSetCompleteLemma(String subCompleteLemma);

  static native int[] nativeImGetSplStart();

  static native String nativeSyncUserDict(byte[] path, String uname);
  
  static native boolean nativeSyncBegin(byte[] userDictPath);

  static native boolean nativeSyncFinish();

  static native int nativeSyncGetCapacity();

  static native int nativeSyncGetTotalCount();

  static native int nativeSyncGetLastCount();

  static native boolean nativeSyncClearLastGot();

  static native String nativeSyncGetLemmas();

  static native int nativeSyncPutLemmas(String strLemmas);

  static native int nativeImGetPredictsNum(String strFixed);

  static native String nativeImGetPredictItem(int predictNo);


  private PinyinDecoderService() {
    try {
      // Opening and closing a private file creates the app's files directory if it is missing. An
      // IOException here is ignored.
      AppGlobals.getInstance().getContext().openFileOutput("dummy",
          Context.MODE_PRIVATE).close();
    } catch (IOException e) {
      // Ignored.
    }

    lockedDecoder = new LockedDecoder();

  }

  public static PinyinDecoderService getInstance() {
    // The first call builds the singleton. This check takes no lock.
    if (null == instance) {
      instance = new PinyinDecoderService();
    }
    return instance;
  }

  /**
   * Encode and add the specified user dictionary file path to a bytes array
   * for JNI operations.
   * @return true if the array was filled, false when it is null.
   */
  private boolean fillUserDictPath(byte bytes[]) {
    if (bytes == null) {
      return false;
    }

    // Each char is cut to its low 8 bits, and a 0 terminator is written at index length(). The
    // buffer must therefore hold at least length() + 1 bytes.
    for (int i = 0; i < userDictPath.length(); i++) {
      bytes[i] = (byte) userDictPath.charAt(i);
    }
    bytes[userDictPath.length()] = 0;
    return true;
  }

  /**
   * Opens a decoder.
   * @param path Path of the dictionary file.
   * @param dictOffset The start of the dictionary data in the file
   * @param dictLength The length of the dictionary
   */
  public void openDictionary(String path, long dictOffset, long dictLength) {
    // A fixed 100-byte buffer for the user dictionary path plus its terminator.
    byte userPath[] = new byte[100];
    try {
      FileInputStream dictStream = new FileInputStream(new File(path));
      FileDescriptor dictFd = dictStream.getFD();
      if (AppGlobals.DEBUG) {
        Log.i("PinyinDecoderService", "Dict: start=" + dictOffset
            + ", length=" + dictLength + ", fd=" + dictFd.toString());
      }

      if (fillUserDictPath(userPath)) {
        // The flag changes only here. When the native open fails, it becomes false.
        decoderOpen = nativeImOpenDecoderFd(dictFd,
            dictOffset, dictLength, userPath);
      }

      // The stream is closed once the native open has returned. If the file cannot be opened, the
      // IOException is caught and decoderOpen keeps its previous value.
      dictStream.close();
    } catch (IOException e) {
      // Dictionary file is not available.
    }
  }

  /**
   * Closes a decoder.
   */
  public void closeDictionary() {
    // The native result is ignored, and the flag is cleared either way.
    nativeImCloseDecoder();
    decoderOpen = false;
  }

  /**
   * Reopen the decoder with new dictionary files. The old dictionary files are
   * closed automatically, and the user dictionary file is not changed.
   * @param path Path of the dictionary file.
   * @param dictOffset The start of the dictionary data in the file
   * @param dictLength The length of the dictionary
   */
  public void reopenDictionary(String path, long dictOffset, long dictLength) {
    // Taking the write lock waits for read-locked calls already running. While it is held, every
    // LockedDecoder call fails its tryLock and returns its default value.
    Lock writeLock = decoderLock.writeLock();
    writeLock.lock();
    try {
      // When the new open fails, decoderOpen is left false, because closeDictionary has already
      // cleared it.
      if (decoderOpen) {
        closeDictionary();
      }

      openDictionary(path, dictOffset, dictLength);
    } finally {
      writeLock.unlock();
    }
  }


  /**
   * Get the locked decoder.
   */
  public LockedDecoder getLockedDecoder() {
    // The same instance is returned on every call.
    return lockedDecoder;
  }


}
