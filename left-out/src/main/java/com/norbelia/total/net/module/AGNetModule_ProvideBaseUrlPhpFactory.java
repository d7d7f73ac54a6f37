/*
 * Supplies the string from AGNetModule.INSTANCE.provideBaseUrlPhp, either through get() on the
 * shared instance or through the static provideBaseUrlPhp.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AGNetModule_ProvideBaseUrlPhpFactory implements Factory<String> {
  @Override
  public String get() {
    return provideBaseUrlPhp();
  }

  public static AGNetModule_ProvideBaseUrlPhpFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideBaseUrlPhp() {
    return Preconditions.d(AGNetModule.INSTANCE.provideBaseUrlPhp());
  }

  /**
   * Created lazily when create() first reaches this holder class, then reused by every later
   * create() call.
   */
  private static final class InstanceHolder {
    static final AGNetModule_ProvideBaseUrlPhpFactory INSTANCE = new AGNetModule_ProvideBaseUrlPhpFactory();
  }
}
