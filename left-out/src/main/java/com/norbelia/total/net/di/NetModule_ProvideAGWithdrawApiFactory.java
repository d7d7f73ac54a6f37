/*
 * Supplies an AGWithdrawApi by asking the stored Retrofit provider for a Retrofit and passing it
 * to NetModule.INSTANCE.provideAGWithdrawApi. The factory holds only the provider, so one instance
 * can serve many get() calls.
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.AGWithdrawApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideAGWithdrawApiFactory implements Factory<AGWithdrawApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideAGWithdrawApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AGWithdrawApi get() {
    return provideAGWithdrawApi(retrofitProvider.get());
  }

  /**
   * This is the sole way to build the factory, as the constructor is private.
   */
  public static NetModule_ProvideAGWithdrawApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideAGWithdrawApiFactory(retrofitProvider);
  }

  public static AGWithdrawApi provideAGWithdrawApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideAGWithdrawApi(retrofit));
  }
}
