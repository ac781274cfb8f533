/*
 * Fixed build constants. ChannelHelper compares versionCode with the server's version code to
 * decide whether an update is needed.
 */
package com.zaldetia.playtv;

public final class BuildInfo {
  public static final boolean debug = false;
  public static final String packageName = "com.zaldetia.playtv";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 30;
  public static final String versionName = "1.2";
}
