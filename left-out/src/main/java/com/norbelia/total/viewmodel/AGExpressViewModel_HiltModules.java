/*
 * Adds AGExpressViewModel to two class-keyed Hilt maps. The abstract binds method contributes the
 * injected view model as a ViewModel, and KeyModule contributes true so the class is listed as
 * injectable.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGExpressViewModel_HiltModules {
  private AGExpressViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGExpressViewModel.class)
    public abstract ViewModel binds(AGExpressViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGExpressViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
