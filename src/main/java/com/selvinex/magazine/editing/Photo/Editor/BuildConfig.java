package com.selvinex.magazine.editing.Photo.Editor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.Super.Magazine.Cover.Maker.App";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comSuperMagazineCoverMakerApp";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
