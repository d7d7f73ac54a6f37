/*
 * Exposes KeyModule.provide as a Factory of Boolean. create always returns one shared instance,
 * held in a nested class so that it is built lazily on first use under the class-initialisation
 * lock.
 */
package com.norbelia.total.viewmodel;

import dagger.internal.Factory;

public final class AGAiViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AGAiViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AGAiViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final AGAiViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AGAiViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
