/*
 * Produces AGChangePasswordViewModel instances from an AccountAndSafeApi provider. create captures
 * the provider, and get fetches the API object on every call and passes it to newInstance, which
 * runs the constructor.
 */
package com.norbelia.total.viewmodel;

import com.norbelia.total.interfacee.net.AccountAndSafeApi;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AGChangePasswordViewModel_Factory implements Factory<AGChangePasswordViewModel> {
  private final Provider<AccountAndSafeApi> accountAndSafeApiProvider;

  private AGChangePasswordViewModel_Factory(
      Provider<AccountAndSafeApi> accountAndSafeApiProvider) {
    this.accountAndSafeApiProvider = accountAndSafeApiProvider;
  }

  @Override
  public AGChangePasswordViewModel get() {
    // No view model is cached, so two get calls give two instances, and they share one API object
    // only if the provider is scoped.
    return newInstance(accountAndSafeApiProvider.get());
  }

  public static AGChangePasswordViewModel_Factory create(
      Provider<AccountAndSafeApi> accountAndSafeApiProvider) {
    return new AGChangePasswordViewModel_Factory(accountAndSafeApiProvider);
  }

  public static AGChangePasswordViewModel newInstance(AccountAndSafeApi accountAndSafeApi) {
    return new AGChangePasswordViewModel(accountAndSafeApi);
  }
}
