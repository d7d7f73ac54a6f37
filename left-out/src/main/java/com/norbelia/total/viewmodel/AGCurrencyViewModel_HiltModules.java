/*
 * Lists AGCurrencyViewModel under its class key in two Hilt maps. BindsModule binds the injected
 * instance as a ViewModel, and KeyModule adds true so the class is recognised as having a binding.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGCurrencyViewModel_HiltModules {
  private AGCurrencyViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGCurrencyViewModel.class)
    public abstract ViewModel binds(AGCurrencyViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGCurrencyViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
