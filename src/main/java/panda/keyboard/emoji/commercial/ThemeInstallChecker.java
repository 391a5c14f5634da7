/*
 * Lists the package names the PackageManager reports as installed, in the order it gives them.
 * Flags 0 ask for no extra package details.
 */
package panda.keyboard.emoji.commercial;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

public class ThemeInstallChecker {

    public static List<String> getInstalledPackageNames(Context context) {
        List<String> names = new ArrayList<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            names.add(info.packageName);
        }
        return names;
    }
}
