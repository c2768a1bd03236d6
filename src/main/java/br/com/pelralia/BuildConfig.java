package br.com.pelralia;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  
  public static final String APPLICATION_ID = "br.com.pelralia";
  
  public static final String BUILD_TYPE = "release";
  
  public static final String VERSION_NAME = "10.8";
  public static final int VERSION_CODE = 163;
}
