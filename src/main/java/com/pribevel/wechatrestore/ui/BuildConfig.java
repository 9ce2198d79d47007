package com.pribevel.wechatrestore.ui;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.zennoza.pdfconverterpro";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "partnera_PDF8";
  public static final int VERSION_CODE = 99999992;
  public static final String VERSION_NAME = "99999992";
}
