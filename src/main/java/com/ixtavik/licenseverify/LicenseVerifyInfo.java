/*
 * Holds the details of a verified license as a mutable bean: device id, product, deadline, license
 * type, proGuard mode and salt, with getters, setters and a toString.
 */
package com.ixtavik.licenseverify;

public class LicenseVerifyInfo {
    private String LicensedeviceId;
    private String productId;
    /**
     * The deadline is kept as a string, and nothing in this class parses or checks it.
     */
    private String deadLine;
    private String licType;
    private int proGuardMode;
    private String proGuardSalt;

    /**
     * Takes the int mode first and the salt last, which differs from the order the fields are
     * declared in. The five string arguments are matched only by position, so swapping two of them
     * would quietly mislabel fields.
     */
    public LicenseVerifyInfo(int proguardmode, String devid, String product, String deadline, String lictype, String proguardsalt)
    {
        proGuardMode = proguardmode;
        LicensedeviceId = devid;
        productId = product;
        deadLine = deadline;
        licType = lictype;
        proGuardSalt= proguardsalt;
    }

    public String getLicensedeviceId() {
        return LicensedeviceId;
    }

    public void setLicensedeviceId(String licensedeviceId) {
        LicensedeviceId = licensedeviceId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeadLine() {
        return deadLine;
    }

    public void setDeadLine(String deadLine) {
        this.deadLine = deadLine;
    }

    public String getLicType() {
        return licType;
    }

    public void setLicType(String licType) {
        this.licType = licType;
    }

    public int getProGuardMode() {
        return proGuardMode;
    }

    public void setProGuardMode(int proGuardMode) {
        this.proGuardMode = proGuardMode;
    }

    public String getProGuardSalt() {
        return proGuardSalt;
    }

    public void setProGuardSalt(String proGuardSalt) {
        this.proGuardSalt = proGuardSalt;
    }

    @Override
    public String toString() {
        // Prints every field, including proGuardSalt. String values appear in single quotes and
        // the mode without quotes, and a null string prints as 'null'.
        return "LicenseVerifyInfo{" +
                "LicensedeviceId='" + LicensedeviceId + '\'' +
                ", productId='" + productId + '\'' +
                ", deadLine='" + deadLine + '\'' +
                ", licType='" + licType + '\'' +
                ", proGuardMode=" + proGuardMode +
                ", proGuardSalt='" + proGuardSalt + '\'' +
                '}';
    }
}
