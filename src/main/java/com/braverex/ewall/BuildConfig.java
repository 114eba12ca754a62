package com.braverex.ewall;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
