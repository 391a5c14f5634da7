/*
 * Sets up local copies of the recognition engine's resource files. Loading the class creates the
 * cmasr folder under the app's files directory and copies the license and VAD assets into it.
 * initFiles then points the public path fields at those copies, so vadPath's external-storage
 * default is replaced during class initialization. wakeupPath only gets a path; no asset is copied
 * for it here.
 */
package com.cm.speech.asr.typewriting;

import android.os.Environment;

import com.cm.speech.prefs.ProcessUtil;
import com.cm.speech.util.AssetCopier;

import java.io.File;

public class AsrResources {

    /**
     * 许可文件的绝对路径
     */
    public static String licensePath;
    /**
     * VAD所在的地址包含文件名
     */
    public static String vadPath = Environment.getExternalStorageDirectory() + "/cmasr/libcm_easr_merge_dat.so";

    /**
     * This is evaluated at class load and calls getFilesDir on the returned context, so
     * ProcessUtil must already hold an app context by the first use of this class.
     */
    private static final String filesDir = ProcessUtil.getAppContext().getFilesDir()+"/cmasr/";

    /**
     * 唤醒资源所在的路径
     */
    public static String wakeupPath;
    static{
        File file = new File(filesDir);
        if(!file.exists()){
            file.mkdirs();
        }
        initFiles();
    }

    private static void initFiles(){
        licensePath = filesDir+"license_resource";
        wakeupPath = filesDir+"wakeup_resource";
        vadPath = filesDir+"libcm_easr_merge_dat.so";

        AssetCopier.copyAsset(ProcessUtil.getAppContext(),"license_resource",licensePath);
        AssetCopier.copyAsset(ProcessUtil.getAppContext(),"libcm_easr_merge_dat.so",vadPath);
    }
}
