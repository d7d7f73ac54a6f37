/*
 * Makes AGAppMarketViewModel known to Hilt. The abstract binds method adds it to the class-keyed
 * ViewModel map, while KeyModule adds a true entry under the same class key so the class is listed
 * as available.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGAppMarketViewModel_HiltModules {
  private AGAppMarketViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGAppMarketViewModel.class)
    public abstract ViewModel binds(AGAppMarketViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGAppMarketViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
