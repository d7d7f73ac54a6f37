/*
 * Builds AGAiViewModel instances for the dependency graph. create wraps three providers, and each
 * get call pulls a value from every provider and passes them to newInstance, which calls the
 * constructor. Nothing is cached here, so whether the repositories or the Application are shared
 * depends on how each provider is scoped.
 */
package com.norbelia.total.viewmodel;

import android.app.Application;

import com.norbelia.total.repository.AGAiRepository;
import com.norbelia.total.repository.AGIntegralRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGAiViewModel_Factory implements Factory<AGAiViewModel> {
  private final Provider<AGAiRepository> repositoryProvider;

  private final Provider<AGIntegralRepository> mAGIntegralRepositoryProvider;

  private final Provider<Application> applicationProvider;

  private AGAiViewModel_Factory(Provider<AGAiRepository> repositoryProvider,
      Provider<AGIntegralRepository> mAGIntegralRepositoryProvider,
      Provider<Application> applicationProvider) {
    this.repositoryProvider = repositoryProvider;
    this.mAGIntegralRepositoryProvider = mAGIntegralRepositoryProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AGAiViewModel get() {
    // Providers are read in constructor argument order, and each get call yields a new
    // AGAiViewModel.
    return newInstance(repositoryProvider.get(), mAGIntegralRepositoryProvider.get(), applicationProvider.get());
  }

  public static AGAiViewModel_Factory create(Provider<AGAiRepository> repositoryProvider,
      Provider<AGIntegralRepository> mAGIntegralRepositoryProvider,
      Provider<Application> applicationProvider) {
    return new AGAiViewModel_Factory(repositoryProvider, mAGIntegralRepositoryProvider, applicationProvider);
  }

  /**
   * Lets callers that already hold the dependencies skip the providers.
   */
  public static AGAiViewModel newInstance(AGAiRepository repository,
      AGIntegralRepository mAGIntegralRepository, Application application) {
    return new AGAiViewModel(repository, mAGIntegralRepository, application);
  }
}
