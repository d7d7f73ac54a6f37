/*
 * Creates AGContactViewModel objects. create keeps the AGContactRepository provider, and get asks
 * it for a repository each time and passes it to newInstance, so every get returns a fresh view
 * model.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.repository.AGContactRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGContactViewModel_Factory implements Factory<AGContactViewModel> {
  private final Provider<AGContactRepository> mRepositoryProvider;

  private AGContactViewModel_Factory(Provider<AGContactRepository> mRepositoryProvider) {
    this.mRepositoryProvider = mRepositoryProvider;
  }

  @Override
  public AGContactViewModel get() {
    return newInstance(mRepositoryProvider.get());
  }

  public static AGContactViewModel_Factory create(
      Provider<AGContactRepository> mRepositoryProvider) {
    return new AGContactViewModel_Factory(mRepositoryProvider);
  }

  /**
   * Builds the view model directly from a repository already at hand, bypassing the provider.
   */
  public static AGContactViewModel newInstance(AGContactRepository mRepository) {
    return new AGContactViewModel(mRepository);
  }
}
