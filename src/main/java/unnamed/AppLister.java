package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.zennorex.workspace.lib.appmodel.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the apps installed on the device.
 */
public class AppLister {
    private Context context;

    public AppLister(Context context) {
        this.context = context;
    }

    public ArrayList<App> listApps() {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        ArrayList<App> apps = new ArrayList<App>();
        for (PackageInfo info : packages) {
            apps.add(PackageUtils.getApp(packageManager, info));
        }
        return apps;
    }
}
