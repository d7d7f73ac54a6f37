/*
 * Supplies the string from AGNetModule.INSTANCE.provideBaseUrl, through get() or the static
 * provideBaseUrl.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AGNetModule_ProvideBaseUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideBaseUrl();
  }

  public static AGNetModule_ProvideBaseUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provideBaseUrl() {
    return Preconditions.d(AGNetModule.INSTANCE.provideBaseUrl());
  }

  /**
   * Holds the single factory; since the class has no fields, every create() can hand out this one
   * object.
   */
  private static final class InstanceHolder {
    static final AGNetModule_ProvideBaseUrlFactory INSTANCE = new AGNetModule_ProvideBaseUrlFactory();
  }
}
