/*
 * Supplies the string from AGNetModule.INSTANCE.provideBaseUrlGo; the factory takes no
 * dependencies, so create() returns one shared instance.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AGNetModule_ProvideBaseUrlGoFactory implements Factory<String> {
  @Override
  public String get() {
    // Calls the module each time; the value is not stored here.
    return provideBaseUrlGo();
  }

  public static AGNetModule_ProvideBaseUrlGoFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideBaseUrlGo() {
    return Preconditions.d(AGNetModule.INSTANCE.provideBaseUrlGo());
  }

  private static final class InstanceHolder {
    static final AGNetModule_ProvideBaseUrlGoFactory INSTANCE = new AGNetModule_ProvideBaseUrlGoFactory();
  }
}
