/*
 * Constructs AGCurrencyViewModel objects. create stores the AGCurrencyRepository provider, and get
 * reads it on each call and forwards the repository to newInstance, so the factory itself keeps no
 * view model between calls.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.repository.AGCurrencyRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGCurrencyViewModel_Factory implements Factory<AGCurrencyViewModel> {
  private final Provider<AGCurrencyRepository> mRepositoryProvider;

  private AGCurrencyViewModel_Factory(Provider<AGCurrencyRepository> mRepositoryProvider) {
    this.mRepositoryProvider = mRepositoryProvider;
  }

  @Override
  public AGCurrencyViewModel get() {
    return newInstance(mRepositoryProvider.get());
  }

  public static AGCurrencyViewModel_Factory create(
      Provider<AGCurrencyRepository> mRepositoryProvider) {
    return new AGCurrencyViewModel_Factory(mRepositoryProvider);
  }

  /**
   * Usable on its own when a repository is already in hand.
   */
  public static AGCurrencyViewModel newInstance(AGCurrencyRepository mRepository) {
    return new AGCurrencyViewModel(mRepository);
  }
}
