package com.ixtavik.licensev3.apply;

/**
 * The answer to a licence application: retcode 0 with the licence key, or a non-zero error code.
 */
public class ApplyLicenseRetInfo {
    private int retcode;
    private String licenseKey;

    public ApplyLicenseRetInfo(int retcode, String licenseKey) {
        this.retcode = retcode;
        this.licenseKey = licenseKey;
    }

    public int getRetcode() {
        return retcode;
    }

    public String getLicenseKey() {
        return licenseKey;
    }
}
