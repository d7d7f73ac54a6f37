/*
 * Registers AGAiViewModel with Hilt in two maps keyed by its class. BindsModule puts the instance
 * into the ViewModel map, and KeyModule puts true into a boolean map that marks the class as
 * injectable.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGAiViewModel_HiltModules {
  private AGAiViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGAiViewModel.class)
    public abstract ViewModel binds(AGAiViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGAiViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
