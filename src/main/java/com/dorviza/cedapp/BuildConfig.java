package com.dorviza.cedapp;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
