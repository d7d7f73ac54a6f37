/*
 * Builds AGExchangeVipModel instances from four repository providers. create stores them, and each
 * get call reads every provider once and passes the results to newInstance, which calls the
 * constructor.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.repository.AGIntegralRepository;
import com.norbelia.total.repository.AGRepository;
import com.norbelia.total.repository.AGUserRepository;
import com.norbelia.total.repository.AGVipRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGExchangeVipModel_Factory implements Factory<AGExchangeVipModel> {
  /**
   * The four fields follow the constructor's parameter order: integral, VIP, general and user
   * repository.
   */
  private final Provider<AGIntegralRepository> mAGIntegralRepositoryProvider;

  private final Provider<AGVipRepository> mVipRepositoryProvider;

  private final Provider<AGRepository> mRepositoryProvider;

  private final Provider<AGUserRepository> mUserRepositoryProvider;

  private AGExchangeVipModel_Factory(
      Provider<AGIntegralRepository> mAGIntegralRepositoryProvider,
      Provider<AGVipRepository> mVipRepositoryProvider,
      Provider<AGRepository> mRepositoryProvider,
      Provider<AGUserRepository> mUserRepositoryProvider) {
    this.mAGIntegralRepositoryProvider = mAGIntegralRepositoryProvider;
    this.mVipRepositoryProvider = mVipRepositoryProvider;
    this.mRepositoryProvider = mRepositoryProvider;
    this.mUserRepositoryProvider = mUserRepositoryProvider;
  }

  @Override
  public AGExchangeVipModel get() {
    // Each call yields a new AGExchangeVipModel. The repositories are new or shared as each
    // provider's scope decides, since this class caches nothing.
    return newInstance(mAGIntegralRepositoryProvider.get(), mVipRepositoryProvider.get(), mRepositoryProvider.get(), mUserRepositoryProvider.get());
  }

  /**
   * Returns a new factory on each call, unlike the key factories, which share one instance.
   */
  public static AGExchangeVipModel_Factory create(
      Provider<AGIntegralRepository> mAGIntegralRepositoryProvider,
      Provider<AGVipRepository> mVipRepositoryProvider,
      Provider<AGRepository> mRepositoryProvider, Provider<AGUserRepository> mUserRepositoryProvider) {
    return new AGExchangeVipModel_Factory(mAGIntegralRepositoryProvider, mVipRepositoryProvider, mRepositoryProvider, mUserRepositoryProvider);
  }

  /**
   * Lets callers that already hold all four repositories construct the model without providers.
   */
  public static AGExchangeVipModel newInstance(AGIntegralRepository mAGIntegralRepository,
      AGVipRepository mVipRepository, AGRepository mRepository, AGUserRepository mUserRepository) {
    return new AGExchangeVipModel(mAGIntegralRepository, mVipRepository, mRepository, mUserRepository);
  }
}
