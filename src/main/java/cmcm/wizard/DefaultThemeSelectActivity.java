/*
 * Lets the user pick a keyboard theme during setup. The list is built once in onCreate: the
 * hologram 3D theme if its package is installed, then the built-in theme, the glitter gold theme
 * if installed, and the default theme. Hologram starts selected when present, otherwise built-in.
 * Item clicks update selectedTheme and selectedPackageName and move the adapter's highlight. The
 * button then opens the layout selection screen, applies selectedTheme on a new thread and
 * finishes. LocalThemeManager is bound in onCreate and unbound in onDestroy.
 */
package cmcm.wizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.cmcm.keyboard.theme.ThemeService;
import com.cmcm.keyboard.theme.contract.LocalThemeManager;
import com.cmcm.keyboard.theme.view.adapter.ThemeAdapter;
import com.telbenex.common.data.api.theme.entity.LocalThemeItem;
import com.telbenex.common.data.api.theme.entity.ThemeItem;
import panda.keyboard.emoji.commercial.ThemeInstallChecker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultThemeSelectActivity extends Activity implements View.OnClickListener {
    private RecyclerView recycler;
    private ThemeAdapter adapter;
    /**
     * Theme that the button applies; set at startup and replaced by accepted item clicks.
     */
    private LocalThemeItem selectedTheme;
    /**
     * Package of the highlighted theme, compared on each click so that picking the current theme
     * again changes nothing.
     */
    private String selectedPackageName;
    /**
     * Time of the last accepted item click in milliseconds; starts at 0, so the first click always
     * passes.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_theme_default);
        this.recycler = (RecyclerView) this.findViewById(R.id.wizard_theme_recycler);
        this.recycler.setVerticalScrollBarEnabled(false);
        this.adapter = new ThemeAdapter(this);
        List<ThemeItem> themes = new ArrayList<>();
        this.selectedTheme = LocalThemeManager.HOLOGRAM_3D_THEME;
        this.selectedPackageName = this.selectedTheme.packageName;
        // Installed packages are read once; later installs are not reflected until the screen is
        // recreated.
        List<String> installedPackages = ThemeInstallChecker.getInstalledPackageNames(this);
        if(installedPackages.contains(LocalThemeManager.HOLOGRAM_3D_THEME.packageName)) {
            themes.add(LocalThemeManager.HOLOGRAM_3D_THEME);
        } else {
            this.selectedTheme = LocalThemeManager.BUILT_IN_THEME;
            this.selectedPackageName = this.selectedTheme.packageName;
        }

        themes.add(LocalThemeManager.BUILT_IN_THEME);
        if(installedPackages.contains(LocalThemeManager.GLITTER_GOLD_THEME.packageName)) {
            themes.add(LocalThemeManager.GLITTER_GOLD_THEME);
        }

        themes.add(LocalThemeManager.DEFAULT_THEME);
        // The adapter receives the list together with the package whose item it should mark as
        // selected.
        this.adapter.setData(themes, this.selectedPackageName);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        this.recycler.setLayoutManager(manager);
        this.recycler.setPadding(this.getResources().getDimensionPixelSize(R.dimen.theme_category_color_item_padding), 0, this.getResources().getDimensionPixelSize(R.dimen.theme_category_color_item_padding), 0);
        // Item clicks come back to this activity's own onClick, separate from the button's
        // anonymous listener.
        this.adapter.setOnItemClickListener(this);
        this.recycler.setAdapter(this.adapter);
        ((Button) this.findViewById(R.id.wizard_theme_btn)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                DefaultThemeSelectActivity.this.openInputLayoutSelect();
                // The theme is applied off the main thread; the thread reads selectedTheme when it
                // runs, and because the activity finishes next, no later click can change it.
                new Thread(new Runnable() {
                    public void run() {
                        DefaultThemeSelectActivity.this.applySelectedTheme();
                    }
                }).start();
                DefaultThemeSelectActivity.this.finish();
            }
        });
        LocalThemeManager.getInstance().bind(this);
    }

    public void onClick(View view) {
        // Items carry a Pair tag whose second holds the item. A missing tag or a null second
        // ignores the click.
        Pair viewTag = (Pair) view.getTag();
        if(viewTag == null) {
            return;
        }

        if(viewTag.second == null) {
            return;
        }

        // Values in second of any other type are ignored.
        if(viewTag.second instanceof LocalThemeItem) {
            // Ignore clicks that follow the previous one within 100 ms.
            if(Math.abs(this.lastClickTime - System.currentTimeMillis()) < 100L) {
                return;
            }

            // Example: clicks at 1000 and 1050 ms differ by 50, so the second returns early and
            // lastClickTime stays 1000; a click at 1120 differs by 120 and is accepted.
            this.lastClickTime = System.currentTimeMillis();
            // selectedTheme is replaced before the package check, so a repeat click on the current
            // package still stores that item.
            this.selectedTheme = ((LocalThemeItem) viewTag.second);
            if(this.selectedTheme.packageName.equals(this.selectedPackageName)) {
                return;
            }

            this.selectedPackageName = this.selectedTheme.packageName;
            // Only a change of package reaches the adapter, which moves the highlight.
            this.adapter.setSelectedPackage(this.selectedPackageName);
        }
    }

    private void applySelectedTheme() {
        // Sends a single PACKAGE_NAME key; if put throws, the error is logged and the empty
        // object's string is still passed to applyTheme.
        JSONObject json = new JSONObject();
        try {
            json.put("PACKAGE_NAME", this.selectedTheme.packageName);
        }
        catch(JSONException e) {
            e.printStackTrace();
        }

        // The callback ignores the result code, so a failed apply goes unreported here.
        ThemeService.Stub callback = new ThemeService.Stub() {
            public void onResult(int errorType) throws RemoteException {
            }
        };
        try {
            // A RemoteException is only logged, with no retry.
            LocalThemeManager.getInstance().applyTheme(json.toString(), callback);
        }
        catch(RemoteException e) {
            e.printStackTrace();
        }
    }

    public void openInputLayoutSelect() {
        this.startActivity(new Intent(this, DefaultInputLayoutSelectActivity.class));
    }

    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made at the end of onCreate.
        LocalThemeManager.getInstance().unbind();
    }

    /**
     * Empty body disables back, so only the button leaves this screen.
     */
    @Override public void onBackPressed() {
    }
}
