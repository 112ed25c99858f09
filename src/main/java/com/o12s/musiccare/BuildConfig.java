package com.o12s.musiccare;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.o12s.soundcare";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "soundcareBuild";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "2.4.2";
  public static final String FLAVOR_app = "soundcare";
  public static final String FLAVOR_environment = "build";
  public static final String BASE_URL = "https://www.media-site.example";
  public static final String BASE_URL_IMAGE = "https://www.media-site.example/upload/modules/mosaic/produit/";
  public static final String BASE_URL_PARTNER = "https://www.media-site.example/upload/modules/mosaic/partenaire/";
  public static final String BASE_URL_PDF = "https://www.media-site.example/pdf/%s.pdf";
  public static final String PDF_NAME = "plaquette_sound_care_web-";
  public static final String URL_SITE_SHARE = "https://www.media-site.example/";
  public static final String WS_BASE_URL = "https://api.media-site.example";
}
