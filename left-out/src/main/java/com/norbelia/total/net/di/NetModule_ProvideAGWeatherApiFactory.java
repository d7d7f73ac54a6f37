/*
 * Supplies an AGWeatherApi for injection: get() reads a Retrofit from the provider given to
 * create() and hands it to NetModule.INSTANCE.provideAGWeatherApi.
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.AGWeatherApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideAGWeatherApiFactory implements Factory<AGWeatherApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideAGWeatherApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AGWeatherApi get() {
    return provideAGWeatherApi(retrofitProvider.get());
  }

  public static NetModule_ProvideAGWeatherApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideAGWeatherApiFactory(retrofitProvider);
  }

  /**
   * This static entry skips the provider, for callers that already hold a Retrofit; get() routes
   * through here too, so both paths build the api the same way.
   */
  public static AGWeatherApi provideAGWeatherApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideAGWeatherApi(retrofit));
  }
}
