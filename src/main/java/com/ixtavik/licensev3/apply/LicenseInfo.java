package com.ixtavik.licensev3.apply;

/**
 * Filled by BJLicenseMoudle.getLicenseInfo for a user code. No caller reads it; the int result of
 * that call is what they use.
 */
public class LicenseInfo {
}
