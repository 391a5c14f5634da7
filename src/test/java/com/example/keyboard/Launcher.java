package com.example.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.IBinder;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.inputmethod.choosekeyboard.ChooseKeyboardService;
import com.cm.speech.asr.SpeechRecognitionService;
import com.example.keyboard.server.StubServer;
import com.telbenex.common.http.HttpClient;

import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;

import panda.keyboard.emoji.commercial.earncoin.aidl.EarnManagerService;

/**
 * The start of the app. Robolectric is its host, so this does the host's part, starts the
 * manifest's launcher activity (or the one named), prints the screen's visible texts and writes
 * target/screens/&lt;Activity&gt;.png:
 * <pre>mvn -q test -Dtest=Launcher [-Dactivity=&lt;class&gt;] [-Dextras=k=v,k:int=5,k:bool=true,k:new=&lt;class&gt;] [-Dclick=&lt;view id&gt;]</pre>
 * A click names a view by its id; the Launcher clicks it once the screen has settled.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /**
     * What Android and the world around it would have done for the app before its screen
     * starts: the device has an Android ID, its servers run (the stub server, which the app
     * reaches through app.server), and its bound services are created and answer a bind.
     * Tests do the same; they stop the server.
     */
    public static StubServer host(Application app) throws IOException {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f1c0a9e3b7d2c48");
        StubServer server = StubServer.start(0);
        System.setProperty("app.server", server.address());
        bind(app, SpeechRecognitionService.class, new Intent(app, SpeechRecognitionService.class));
        bind(app, EarnManagerService.class,
                new Intent("android.service.aidl.EarnMangerService_cn").setPackage(app.getPackageName()));
        bind(app, ChooseKeyboardService.class, new Intent(app, ChooseKeyboardService.class));
        return server;
    }

    /** The host's part around each test of the app: a test holds it as its {@code @Rule}. */
    public static class Host extends ExternalResource {
        public StubServer server;

        @Override
        protected void before() throws Throwable {
            server = host(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void after() {
            System.clearProperty("app.server");
            server.stop();
        }
    }

    /**
     * Registers a bound service's binder for the intent its client binds with, so that
     * bindService connects as on Android.
     */
    private static void bind(Application app, Class<? extends Service> type, Intent intent) {
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        host(app);
        String name = System.getProperty("activity", "");
        Intent intent = name.isEmpty()
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, name);
        putExtras(intent, System.getProperty("extras", ""));
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        if (controller.get().isFinishing()) { // as on Android, a screen that finishes in onCreate goes no further
            System.out.println("Screen " + type.getName() + " finished");
            return;
        }
        Activity activity = controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
        View root = activity.getWindow().getDecorView();
        root.getViewRootImpl().dispatchAppVisibility(true); // as the window manager shows the window
        loadPages(root);
        settle();
        String click = System.getProperty("click", "");
        if (!click.isEmpty()) {
            activity.findViewById(app.getResources().getIdentifier(click, "id", app.getPackageName())).performClick();
            loadPages(root);
            settle();
        }

        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen " + type.getName() + ":" + texts);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            ComponentName to = started.resolveActivity(app.getPackageManager()); // its component, or its action's match
            System.out.println("Started " + (started.getComponent() == null ? started.getAction() + " -> " : "")
                    + (to == null ? "nothing" : to.getClassName()) + " " + started.getExtras());
        }
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("Toast " + ShadowToast.getTextOfLatestToast());
        }

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + type.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file);
    }

    /**
     * Runs the main looper and its clock until the app's HTTP calls are done and two seconds have
     * passed without one, so that their answers and the work they post have shown.
     */
    public static void settle() throws InterruptedException {
        Dispatcher http = HttpClient.getInstance().getOkHttpClient().dispatcher();
        for (int quiet = 0, i = 0; quiet < 20 && i < 400; i++) {
            quiet = http.runningCallsCount() > 0 ? 0 : quiet + 1;
            Thread.sleep(25);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * What the web engine does for each web view in the tree once its page (the one last loaded,
     * reloaded or gone back to) has loaded: the page goes into the view's history, its client
     * hears of the load, and the page's last script answers.
     */
    public static void loadPages(View view) {
        if (view instanceof WebView && ((WebView) view).getUrl() != null) {
            WebView web = (WebView) view;
            String url = web.getUrl();
            WebHistoryItem current = web.copyBackForwardList().getCurrentItem();
            if (current == null || !url.equals(current.getUrl())) {
                shadowOf(web).pushEntryToHistory(url);
            }
            shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
            shadowOf(web).getWebViewClient().doUpdateVisitedHistory(web, url, false);
            shadowOf(web).getWebViewClient().onPageCommitVisible(web, url);
            shadowOf(web).getWebChromeClient().onReceivedTitle(web, web.getTitle());
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            if (shadowOf(web).getLastEvaluatedJavascriptCallback() != null) {
                shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            loadPages(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void putExtras(Intent intent, String extras) throws ReflectiveOperationException {
        for (String extra : extras.split(",")) {
            int eq = extra.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String[] key = extra.substring(0, eq).split(":");
            String value = extra.substring(eq + 1);
            String kind = key.length > 1 ? key[1] : "";
            if (kind.equals("int")) {
                intent.putExtra(key[0], Integer.parseInt(value));
            } else if (kind.equals("bool")) {
                intent.putExtra(key[0], Boolean.parseBoolean(value));
            } else if (kind.equals("new")) {
                intent.putExtra(key[0], (Parcelable) Class.forName(value).getDeclaredConstructor().newInstance());
            } else {
                intent.putExtra(key[0], value);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText().toString().replace("\n", " / "));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
