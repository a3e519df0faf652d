/*
 * Holder-idiom singleton that caches this app's PackageInfo. setContent must be called with a
 * Context before the getters return real data. Until then, or if the lookup fails, the getters
 * return 0, an empty string or the launcher icon resource.
 */
package com.ixtavik.bjcast.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixtavik.bjcast.R;

public class PackageUtil {

    private PackageInfo packageInfo;

    //JVM加载PackageUtil类的时候INSTANCE还没实例化
    private static final class InstanceHolder {
        static final PackageUtil INSTANCE = new PackageUtil();
    }

    //在调用getInstance的时候InstanceHolder才被加载，这个时候才会去创建INSTANCE
    public static PackageUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setContent(Context context) {
        try {
            // Flags of 0 request no extra sections, only the basic package fields.
            this.packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public long getVersionCode() {
        long version = 0;
        if (packageInfo != null) {
            // From API 28 the long version code is used, which includes the major part in its
            // upper 32 bits; older releases only have the int field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                version = packageInfo.getLongVersionCode();
            } else {
                version = packageInfo.versionCode;
            }
        }
        return version;
    }

    public String getVersionName() {
        String versionName = "";
        if (packageInfo != null) {
            // versionName can still be null if the manifest sets none.
            versionName = packageInfo.versionName;
        }
        return versionName;
    }

    public String getPackageName() {
        String packageName = "";
        if (packageInfo != null) {
            packageName = packageInfo.packageName;
        }
        return packageName;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public int getAppIcon() {
        int appIcon = R.mipmap.ic_launcher;
        if (packageInfo != null) {
            // This is a resource id in the app's own package, and it is 0 if the application
            // declares no icon.
            appIcon = packageInfo.applicationInfo.icon;
        }
        return appIcon;
    }
}
