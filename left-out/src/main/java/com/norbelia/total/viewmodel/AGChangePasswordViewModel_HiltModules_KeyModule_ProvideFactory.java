/*
 * Adapts KeyModule.provide to the Factory interface so it can feed the boolean map. The factory
 * holds no state, so create always returns the one instance from InstanceHolder, created when that
 * holder class is first loaded.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGChangePasswordViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGChangePasswordViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
