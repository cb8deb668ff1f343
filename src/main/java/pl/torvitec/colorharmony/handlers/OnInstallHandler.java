/*
 * Runs on first install: opens the tutorial as a fresh task, then runs the backup-relocation patch
 * from OnUpdateHandler. It passes 35 as the previous version so the patch's below-37 check passes.
 */
package pl.torvitec.colorharmony.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import pl.torvitec.colorharmony.TutorialActivity;

public class OnInstallHandler implements pl.torvitec.core.handlers.OnInstallHandler {
    @Override
    public void handle(Context context) {
        Crashlytics.log(Log.DEBUG,"On_install_handler", "handle");
        // Fallback kept only if the package lookup throws; otherwise replaced by the installed
        // version code.
        int versionCode=28;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {}

        Intent intent = new Intent(context, TutorialActivity.class);
        // NEW_TASK lets a non-activity context start an activity, and CLEAR_TASK empties that task
        // first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        new OnUpdateHandler().patch35_37(context,35,versionCode);
    }
}
