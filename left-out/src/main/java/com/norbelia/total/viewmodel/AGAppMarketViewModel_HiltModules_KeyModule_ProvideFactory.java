/*
 * Wraps KeyModule.provide as a stateless Factory of Boolean, so get and the static provide both
 * return true. create returns the single instance kept in InstanceHolder, which is built on first
 * access.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGAppMarketViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGAppMarketViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGAppMarketViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGAppMarketViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGAppMarketViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
