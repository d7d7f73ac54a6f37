/*
 * Registers AGContactViewModel in two maps keyed by its class. The abstract binds method supplies
 * the view model as a ViewModel entry, and KeyModule supplies a constant true entry that flags the
 * class as present.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGContactViewModel_HiltModules {
  private AGContactViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGContactViewModel.class)
    public abstract ViewModel binds(AGContactViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGContactViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
