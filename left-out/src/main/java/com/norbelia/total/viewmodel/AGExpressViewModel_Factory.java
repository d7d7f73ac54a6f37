/*
 * Supplies AGExpressViewModel objects. create keeps the AGExpressRepository provider, and get
 * fetches a repository from it on each call and passes it to newInstance, giving a new view model
 * every time.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.repository.AGExpressRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGExpressViewModel_Factory implements Factory<AGExpressViewModel> {
  private final Provider<AGExpressRepository> mRepositoryProvider;

  private AGExpressViewModel_Factory(Provider<AGExpressRepository> mRepositoryProvider) {
    this.mRepositoryProvider = mRepositoryProvider;
  }

  @Override
  public AGExpressViewModel get() {
    return newInstance(mRepositoryProvider.get());
  }

  public static AGExpressViewModel_Factory create(
      Provider<AGExpressRepository> mRepositoryProvider) {
    return new AGExpressViewModel_Factory(mRepositoryProvider);
  }

  /**
   * Direct constructor call for callers already holding a repository.
   */
  public static AGExpressViewModel newInstance(AGExpressRepository mRepository) {
    return new AGExpressViewModel(mRepository);
  }
}
