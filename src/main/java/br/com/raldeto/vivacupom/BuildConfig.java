package br.com.raldeto.vivacupom;

public final class BuildConfig {
  public static final boolean DEBUG = true;
}
