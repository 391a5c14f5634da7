package com.cm.speech.util;

import java.io.File;

/**
 * Loads a native library from the update folder when it holds one, else from the library path.
 */
public class SoLoader {

    private static volatile String soPath;

    public static void setSoPath(String path) {
        soPath = path;
    }

    public static void loadLibrary(String name) {
        String path = soPath;
        File file = path == null ? null : new File(path, System.mapLibraryName(name));
        if (file != null && file.exists()) {
            System.load(file.getAbsolutePath());
        } else {
            System.loadLibrary(name);
        }
    }
}
