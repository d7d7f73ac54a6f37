/*
 * Turns KeyModule.provide, which always yields true, into a Factory of Boolean. Since the class
 * keeps no fields, create returns a single shared instance from InstanceHolder.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGContactViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGContactViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGContactViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGContactViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGContactViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
