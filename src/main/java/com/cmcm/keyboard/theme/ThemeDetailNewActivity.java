/*
 * Shows a theme's detail screen and downloads and applies that theme. The launching intent
 * supplies a theme id, download URL, channel, source tab and package name. The id drives a detail
 * request whose result fills the title and a swipeable preview pager with indicator dots. The
 * download button starts a download whose callbacks update the button on the UI thread. On success
 * a delayed message reaches a static handler, which copies the file into the private "themes"
 * directory as packageName.apk and asks LocalThemeManager to apply it. downloadState together with
 * the button's state blocks repeat downloads, and onNewIntent resets them and rebuilds the views
 * for the new theme.
 */
package com.cmcm.keyboard.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.kinfoc.userbehavior.UserBehaviorReporter;
import com.cmcm.keyboard.theme.contract.LocalThemeManager;
import com.cmcm.keyboard.theme.util.ThemeUtils;
import com.cmcm.keyboard.theme.view.DownloadProgressButton;
import com.engine.parser.lib.util.ScreenUtils;
import com.telbenex.common.data.callback.DataCallback;
import com.telbenex.common.data.api.theme.entity.ThemeDetailHeader;
import com.telbenex.common.data.model.ThemeDetailModel;
import com.telbenex.common.http.response.HttpResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import panda.keyboard.emoji.theme.view.OnOffViewPager;
import panda.keyboard.emoji.util.OkHttpDownload;

public class ThemeDetailNewActivity extends Activity implements View.OnClickListener
        , DataCallback.EarnCallbackStub<HttpResponse<ThemeDetailHeader>> {

    /**
     * Message code that ThemeDetailHandler treats as "apply the downloaded theme".
     */
    private final static int MESSAGE_APPLY = 100;

    private String themeId;
    private String channel = "";

    private ThemeDetailModel detailModel;
    private boolean loading;


    private TextView titleView;
    private LinearLayout pointsLayout;
    private List<ImageView> pointViews;

    private DownloadProgressButton downloadButton;

    private View aroundView;

    private OnOffViewPager viewPager;
    private ThemePreviewAdapter previewAdapter;

    private String downloadUrl;
    private long lastProgress;


    private int accentColor = 0xFF0C112B;
    private int defaultColor = 0xFFFFFFFF;
    /**
     * Set to 1 when a download starts and 2 when it succeeds; onClick starts a download only while
     * it is 0. Failure, an unresolvable target path, apply result 1 and onNewIntent set it back to
     * 0.
     */
    private int downloadState = 0;

   /**
    * Created on the first download click and reused for every later one.
    */
   private OkHttpDownload downloader;
    /**
     * Serves as the apk file name inside the themes directory, as the name passed to applyTheme,
     * and as a prefix of the theme id in reported events.
     */
    private String packageName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ThemeResources.layout.activity_theme_detail_new);
        // readIntent must run before initViews, which reads themeId and downloadUrl.
        readIntent(getIntent());
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(ThemeResources.id.theme_detail_title);
        pointsLayout = (LinearLayout) findViewById(ThemeResources.id.theme_detail_guide_points);
        // The dots stay hidden and empty until onResult finds more than one preview URL; clearing
        // them matters when onNewIntent runs this method again.
        pointsLayout.setVisibility(View.GONE);
        pointsLayout.removeAllViews();

        aroundView = findViewById(ThemeResources.id.theme_detail_new_around);
        aroundView.setOnClickListener(this);

        viewPager = (OnOffViewPager) findViewById(ThemeResources.id.theme_detail_viewpager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        previewAdapter = new ThemePreviewAdapter(this);
        viewPager.setAdapter(previewAdapter);

        downloadButton = (DownloadProgressButton) findViewById(ThemeResources.id.theme_detail_download_btn);

        downloadButton.setCurrentText(getString(ThemeResources.string.detail_download_theme));
        downloadButton.setProgress(0);
        downloadButton.setOnClickListener(this);

        // Disables the button when the intent gave no URL.
        setDownloadUrl(downloadUrl);

        //有id去请求数据,没id什么都不做,避免请求错误数据.
        detailModel = new ThemeDetailModel();
        // The model reports back through onResult or onError on this activity.
        if (!TextUtils.isEmpty(themeId)) {
            loading = true;
            detailModel.loadThemeDetail(themeId,this);
        }

    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // A missing extra leaves its field null; "from" defaults to 0.
            themeId = intent.getStringExtra("tid");
            downloadUrl = intent.getStringExtra("downloadUrl");
            channel = intent.getStringExtra("channel");
            fromSource = intent.getIntExtra("from", 0);
            packageName =intent.getStringExtra("packagename");
        }
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        // Null-checked so the URL can be stored before initViews has found the button.
        if (downloadButton != null) {
            downloadButton.setEnabled(!TextUtils.isEmpty(downloadUrl));
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == ThemeResources.id.theme_detail_download_btn) {
            //下载
                if (!TextUtils.isEmpty(downloadUrl)) {
                    // Both the local flag and the button's own state 1 must be clear before a new
                    // download starts.
                    if (downloadState != 0
                            || downloadButton.getState() == 1) {
                        return;
                    }
                    downloadState = 1;
                    // Resets the progress throttle in onProgress so it measures from zero for this
                    // download.
                    lastProgress = 0;

                    if(downloader ==null){
                        downloader = new OkHttpDownload();
                    }
                    // The callback may run off the main thread, which is why its view updates go
                    // through runOnUiThread or the handler.
                    downloader.download(downloadUrl, null, downloadCallback);
                    downloadButton.setState(1);
                    downloadButton.setProgressText("启用中", 0);
                }
            // Runs on every click of this button, even with no URL or a download already running.
            ThemeUtils.onDownloadClicked(themeId);

        } else if (v.getId() == ThemeResources.id.theme_detail_new_around) {
            finish();
        }
    }

    OkHttpDownload.DownloadCallback downloadCallback =new OkHttpDownload.DownloadCallback() {
        @Override
        public void onFailure(boolean success, Exception e) {
            // Reports result "2" for a failed download; the themeid value joins the package name
            // and the theme id.
            UserBehaviorReporter.getInstance().report(false, "cminputcn_store_click", "tab", String.valueOf(fromSource),
                    "themeid", packageName + themeId,
                    "result", "2");
            panda.keyboard.emoji.sync.DebugLog.log("ThemeDetailNewActivity->onClick->onFail");
            // Back to 0 so the next click can start a fresh download.
            downloadState = 0;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ThemeDetailNewActivity.this, "下载失败，请重试", Toast.LENGTH_LONG).show();
                    downloadButton.setState(0);
                    downloadButton.setCurrentText("立即启用");
                }
            });

        }

        @Override
        public void onSuccess(String filePath) {
            UserBehaviorReporter.getInstance().report(false, "cminputcn_store_click", "tab", String.valueOf(fromSource),
                    "themeid", packageName + themeId,
                    "result", "1");
            // Set to 2 so further clicks are ignored while the delayed apply is pending.
            downloadState = 2;
            Message message = new Message();
            message.what = MESSAGE_APPLY;
            // The handler class is static, so the activity travels in msg.obj instead of as an
            // outer reference.
            message.obj = ThemeDetailNewActivity.this;
            Bundle bundle = new Bundle();
            bundle.putString("path", filePath);
            message.setData(bundle);
            // The apply step runs one second later, with the downloaded file's path in the bundle
            // under "path".
            uiHandler.sendMessageDelayed(message, 1000);
        }

        @Override
        public void onProgress(final long progress, final long total) {
            // Skips an update unless progress moved at least 5 percent of total since the last
            // shown one; the final update is always shown. With total 1000 and lastProgress 100,
            // progress 140 gives 40*100/1000 = 4 and is skipped, while 150 gives 5 and is shown.
            if (((progress - lastProgress) * 100 / total) < 5
                    && progress < total) {
                return;
            }
            lastProgress = progress;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadButton.setState(1);
                    // Percent uses integer division, so 150 of 1000 shows 15.
                    downloadButton.setProgressText("启用中", progress * 100 / total);
                }
            });
        }
    };

    /**
     * A Handler built with no looper argument uses the constructing thread's looper, which for an
     * activity is the main thread, so handleMessage may touch views.
     */
    private ThemeDetailHandler uiHandler = new ThemeDetailHandler();

    private static class ThemeDetailHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_APPLY) {
                final ThemeDetailNewActivity activity = (ThemeDetailNewActivity) msg.obj;
                Bundle data = msg.getData();
                String path = data.getString("path");
                panda.keyboard.emoji.sync.DebugLog.log("ThemeDetailNewActivity->onClick->onSuccess->path:" + path);

                // A null result means packageName + ".apk" does not resolve to a file directly
                // inside the themes directory; the button then returns to its idle state.
                String themePath = resolveThemeFile(activity.getDir("themes", Context.MODE_PRIVATE), activity.packageName);
                if (themePath == null) {
                    activity.downloadState = 0;
                    activity.downloadButton.setState(0);
                    activity.downloadButton.setCurrentText("立即启用");
                    return;
                }
                // The copy must finish before applyTheme, which receives only the package name and
                // not the downloaded path. copyFile catches and prints its own exceptions, so the
                // apply runs whether or not the copy worked.
                activity.copyFile(path, themePath);
                ThemeApplyCallbacks.ApplyResultListener listener = new ThemeApplyCallbacks.ApplyResultListener() {
                    @Override
                    public void onApplyResult(int resFlag) throws RemoteException {
                        // Result 2 shows the unsupported-theme message and leaves downloadState at
                        // 2, so the button stays blocked. Result 1 resets everything for a retry.
                        // Any other value counts as success and opens ThemeHomeActivity with the
                        // start_from_theme_detail flag.
                        if (resFlag == 2) {
                            Toast.makeText(activity, "此视频皮肤不支持加载", Toast.LENGTH_LONG).show();
                            activity.downloadButton.setCurrentText("启用失败");
                        } else if(resFlag == 1){
                            Toast.makeText(activity, "皮肤加载失败，请重试", Toast.LENGTH_LONG).show();
                            activity.downloadButton.setCurrentText("重试");
                            activity.downloadButton.setState(0);
                            activity.downloadState = 0;
                        }else {
                            activity.downloadButton.setCurrentText("启用成功");
                            activity.downloadButton.setState(0);
                            Intent intent = new Intent(activity,ThemeHomeActivity.class);
                            intent.putExtra("start_from_theme_detail",true);
                            activity.startActivity(intent);
                        }
                    }
                };
                 LocalThemeManager.getInstance().applyTheme(activity,activity.packageName,listener);
            }
        }
    }

    /**
     * Returns baseDir/name.apk only if its canonical path lies below baseDir's canonical path plus
     * a separator. A name such as "a/../../x" canonicalizes outside the directory, so the result
     * is null. An IOException also yields null, and a null name becomes "null.apk" through string
     * concatenation.
     */
    private static String resolveThemeFile(File baseDir, String name) {
        try {
            String basePath = baseDir.getCanonicalPath();
            File target = new File(baseDir, name + ".apk");
            if (target.getCanonicalPath().startsWith(basePath + File.separator)) {
                return target.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filled from the "from" extra and sent as the "tab" value of reported events.
     */
    private int fromSource;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntent(intent);
        // Allows a download for the new theme even if the previous one had succeeded.
        downloadState = 0;
        if(previewAdapter !=null){
            // Releases the old pager content before initViews creates a new adapter.
            previewAdapter.release(viewPager);
        }
        initViews();
        setDownloadUrl(downloadUrl);
    }

    @Override
    public void onResult(HttpResponse<ThemeDetailHeader> response,boolean cache) {
        // Returns silently when the response, its data or its theme is missing; the cache flag is
        // not used.
        if (response == null) {
            return;
        }
        ThemeDetailHeader header = response.data;
        if (header == null ||
                header.theme == null) {
            return;
        }

        String title = header.theme.title;
        titleView.setText(title);

        //预览
        if (header.theme.hasPreviewUrls()) {
            previewAdapter.setPreviewUrls(header.theme.previewUrls);
            previewAdapter.notifyDataSetChanged();
            int size = header.theme.previewUrls.size();
            // Dots appear only for two or more previews, one per URL. The first is highlighted to
            // match the pager's initial page 0.
            if (size > 1) {
                pointsLayout.setVisibility(View.VISIBLE);
                pointViews = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    ImageView iv = new ImageView(this);
                    iv.setImageResource(ThemeResources.drawable.theme_details_point);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // 12dp of horizontal margin on each side, converted to pixels.
                    params.setMargins(ScreenUtils.dpToPx(12), 0, ScreenUtils.dpToPx(12), 0);
                    pointsLayout.addView(iv, params);
                    pointViews.add(iv);
                }
                pointViews.get(0)
                        .setImageResource(ThemeResources.drawable.theme_details_point_highlight);
            }

        }
    }

    @Override
    public void onError(int code) {

    }

    /**
     * 复制单个文件
     *
     * @param oldPath 准备拷贝的目标文件 String oldPath = "d:/oldFile.txt";
     * @param newPath 拷贝到新绝对路径带文件名 String newPath = "d:/newFile.txt";
     */
    public void copyFile(String oldPath, String newPath) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            int byteSum = 0;
            int byteRead = 0;
            File oldFile = new File(oldPath); // 读入原文件
            // When the source file does not exist, nothing is written and no error is raised.
            if (oldFile.exists()) { // 文件存在时
                inStream = new FileInputStream(oldPath); // 读入原文件
                outStream = new FileOutputStream(newPath);
                byte[] buffer = new byte[1024];
                // Copies in 1 KB chunks until read returns -1, printing the running byte total
                // after each chunk.
                while ((byteRead = inStream.read(buffer)) != -1) {
                    byteSum += byteRead; // 字节数 文件大小
                    System.out.println(byteSum);
                    outStream.write(buffer, 0, byteRead);
                }
                inStream.close();
                outStream.close();
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        } finally {
            // The finally block closes the streams when an exception skipped the closes above;
            // after a normal copy it closes them a second time.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Highlights the dot at the selected position and resets all the others to the plain
            // drawable.
            for (int i = 0; i < pointViews.size(); i++) {
                if (position == i) {
                    pointViews.get(i).setImageResource(
                            ThemeResources.drawable.theme_details_point_highlight);
                } else {
                    pointViews.get(i).setImageResource(ThemeResources.drawable.theme_details_point);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };
}
