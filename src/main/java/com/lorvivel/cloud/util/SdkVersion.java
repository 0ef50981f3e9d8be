/*
 * Holds the SDK version string as a package-private constant.
 */
package com.lorvivel.cloud.util;

public class SdkVersion {
    final static String SDK_VERSION = "1.0.0.";
}
