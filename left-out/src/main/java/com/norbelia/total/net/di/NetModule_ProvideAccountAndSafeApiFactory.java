/*
 * Supplies an AccountAndSafeApi: create() stores the Retrofit provider, and each get() takes a
 * Retrofit from it and passes it to NetModule.INSTANCE.provideAccountAndSafeApi.
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.AccountAndSafeApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideAccountAndSafeApiFactory implements Factory<AccountAndSafeApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideAccountAndSafeApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AccountAndSafeApi get() {
    // Every call asks the provider again and calls the module method again; whether the same
    // Retrofit or api comes back depends on that provider and module, not on this class.
    return provideAccountAndSafeApi(retrofitProvider.get());
  }

  public static NetModule_ProvideAccountAndSafeApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideAccountAndSafeApiFactory(retrofitProvider);
  }

  public static AccountAndSafeApi provideAccountAndSafeApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideAccountAndSafeApi(retrofit));
  }
}
