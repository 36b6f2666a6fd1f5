package com.selvetix.htkjtrip.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.selvetix.htkjtrip.AppRun;

import org.robolectric.shadows.ShadowPackageManager;

/**
 * Host side: another app on the phone (WeChat, QQ, Alipay, ...), registered with the
 * PackageManager as its installer would, with a launcher screen.
 */
public final class InstalledApps {

    private InstalledApps() {
    }

    /** Waits for the next Intent the app sends to the app of the package, and returns it. */
    public static Intent received(AppRun run, String packageName) throws Exception {
        return run.await(() -> {
            Intent intent;
            while ((intent = run.nextStarted()) != null) {
                String target = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
                if (packageName.equals(target)) {
                    return intent;
                }
            }
            return null;
        });
    }

    public static void install(Context context, String packageName) {
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        packages.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".Launcher");
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
    }
}
