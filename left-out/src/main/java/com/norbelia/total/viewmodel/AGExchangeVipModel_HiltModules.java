/*
 * Registers AGExchangeVipModel, a ViewModel subtype, under its class key in Hilt's maps.
 * BindsModule puts the injected object in the ViewModel map, and KeyModule puts true in the
 * boolean map to flag it as available.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGExchangeVipModel_HiltModules {
  private AGExchangeVipModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGExchangeVipModel.class)
    public abstract ViewModel binds(AGExchangeVipModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGExchangeVipModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
