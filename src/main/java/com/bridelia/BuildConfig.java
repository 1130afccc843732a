package com.bridelia;

public final class BuildConfig {
  public static final boolean DEBUG = true ;
}
