/*
 * Exposes KeyModule.provide as a Factory of Boolean. The class has no fields, so create returns
 * one instance, created lazily in InstanceHolder the first time create runs.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGExchangeVipModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGExchangeVipModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGExchangeVipModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGExchangeVipModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGExchangeVipModel_HiltModules_KeyModule_ProvideFactory();
  }
}
