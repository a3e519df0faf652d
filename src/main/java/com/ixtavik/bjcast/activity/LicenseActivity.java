/*
 * Fills three text views, each by formatting a string resource with one value that bjParams has
 * stored: the licence status, the deadline and the MAC address.
 */
package com.ixtavik.bjcast.activity;

import android.widget.TextView;

import com.ixtavik.bj60Box.activity.BaseActivity;
import com.ixtavik.bjcast.R;

/**
 * Shows the stored licence status, its deadline and the licensed device id.
 */
public class LicenseActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.license_activity;
    }

    /**
     * The device line shows the stored MAC address, which stands as the licensed device id here.
     */
    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_license_status)).setText(
                getString(R.string.license_status, bjParams.getLicenseStatus(this)));
        ((TextView) findViewById(R.id.tv_license_deadline)).setText(
                getString(R.string.license_deadline, bjParams.getDeadLine(this)));
        ((TextView) findViewById(R.id.tv_license_device)).setText(
                getString(R.string.license_device, bjParams.getMacAddress(this)));
    }
}
