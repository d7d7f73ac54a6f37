/*
 * Supplies the base URL string from AGNetModule.INSTANCE.provideBaseUrlApi; having no inputs, it
 * needs no provider, so one shared instance serves all callers.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AGNetModule_ProvideBaseUrlApiFactory implements Factory<String> {
  @Override
  public String get() {
    return provideBaseUrlApi();
  }

  public static AGNetModule_ProvideBaseUrlApiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideBaseUrlApi() {
    return Preconditions.d(AGNetModule.INSTANCE.provideBaseUrlApi());
  }

  /**
   * INSTANCE is built once, on the first create() call that touches this holder, and every later
   * call returns it.
   */
  private static final class InstanceHolder {
    static final AGNetModule_ProvideBaseUrlApiFactory INSTANCE = new AGNetModule_ProvideBaseUrlApiFactory();
  }
}
