/*
 * Adds AGChangePasswordViewModel to Hilt's class-keyed maps. BindsModule maps the class to the
 * injected view model, and KeyModule maps the same class to true, which is how the class is marked
 * as provided.
 */
package com.norbelia.total.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class AGChangePasswordViewModel_HiltModules {
  private AGChangePasswordViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(AGChangePasswordViewModel.class)
    public abstract ViewModel binds(AGChangePasswordViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(AGChangePasswordViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
