/*
 * Serves KeyModule.provide through the Factory interface. get boxes the true result as a Boolean,
 * and create always returns the same stateless instance held in InstanceHolder.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGCurrencyViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGCurrencyViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGCurrencyViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGCurrencyViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGCurrencyViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
