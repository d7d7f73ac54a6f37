/*
 * Supplies AGAppMarketViewModel objects. create stores the AGMarketRepository provider, and get
 * reads it on every call and hands the repository to newInstance, so each get returns a new view
 * model.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.repository.AGMarketRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGAppMarketViewModel_Factory implements Factory<AGAppMarketViewModel> {
  private final Provider<AGMarketRepository> mRepositoryProvider;

  private AGAppMarketViewModel_Factory(Provider<AGMarketRepository> mRepositoryProvider) {
    this.mRepositoryProvider = mRepositoryProvider;
  }

  @Override
  public AGAppMarketViewModel get() {
    return newInstance(mRepositoryProvider.get());
  }

  public static AGAppMarketViewModel_Factory create(
      Provider<AGMarketRepository> mRepositoryProvider) {
    return new AGAppMarketViewModel_Factory(mRepositoryProvider);
  }

  /**
   * Direct construction path for callers that already hold a repository.
   */
  public static AGAppMarketViewModel newInstance(AGMarketRepository mRepository) {
    return new AGAppMarketViewModel(mRepository);
  }
}
