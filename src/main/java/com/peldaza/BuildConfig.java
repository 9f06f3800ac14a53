package com.peldaza;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.Selfie.FX.Camera.Effects";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "SelfieFxCamCameraEffects";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.1";
}
