/*
 * Supplies a MarketApi by feeding a Retrofit from the stored provider into
 * NetModule.INSTANCE.provideMarketApi.
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.MarketApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideMarketApiFactory implements Factory<MarketApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideMarketApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MarketApi get() {
    return provideMarketApi(retrofitProvider.get());
  }

  public static NetModule_ProvideMarketApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideMarketApiFactory(retrofitProvider);
  }

  /**
   * Callable without a factory when a Retrofit is already at hand; get() uses this same method, so
   * the provider path and the direct path go through the same module call.
   */
  public static MarketApi provideMarketApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideMarketApi(retrofit));
  }
}
