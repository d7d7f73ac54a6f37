/*
 * Supplies an AGVipApi by taking a Retrofit from the stored provider and passing it to
 * NetModule.INSTANCE.provideAGVipApi. Build it through create(), since the constructor is private.
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.AGVipApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideAGVipApiFactory implements Factory<AGVipApi> {
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideAGVipApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AGVipApi get() {
    // Nothing is cached here, so each get() fetches a Retrofit anew and calls the module again.
    return provideAGVipApi(retrofitProvider.get());
  }

  public static NetModule_ProvideAGVipApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideAGVipApiFactory(retrofitProvider);
  }

  public static AGVipApi provideAGVipApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideAGVipApi(retrofit));
  }
}
