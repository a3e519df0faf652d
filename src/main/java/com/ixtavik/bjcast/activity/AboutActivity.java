/*
 * Fills four text views, each by formatting a string resource with one value: the version name
 * from PackageUtil, the device name and id from bjParams, and the IPv4 list that MainActivity
 * builds.
 */
package com.ixtavik.bjcast.activity;

import android.widget.TextView;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bjcast.R;
import com.ixtavik.bjcast.utils.PackageUtil;

/**
 * Shows the app's version and the device's name, id and IPv4 addresses.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        // The layout must hold all four tv_about_* ids, since each findViewById result is cast and
        // used without a check.
        return R.layout.about_activity;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_about_version)).setText(
                getString(R.string.about_version, PackageUtil.getInstance().getVersionName()));
        ((TextView) findViewById(R.id.tv_about_name)).setText(
                getString(R.string.about_name, bjParams.getDeviceName(this)));
        ((TextView) findViewById(R.id.tv_about_id)).setText(
                getString(R.string.about_id, bjParams.getDeviceId()));
        ((TextView) findViewById(R.id.tv_about_ips)).setText(
                getString(R.string.about_ips, MainActivity.ipv4Addresses(this)));
    }
}
