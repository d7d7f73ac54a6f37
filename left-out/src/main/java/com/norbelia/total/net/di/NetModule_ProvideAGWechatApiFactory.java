/*
 * Supplies an AGWechatApi built by NetModule.INSTANCE.provideAGWechatApi from a Retrofit drawn out
 * of the provider handed to create().
 */
package com.norbelia.total.net.di;

import com.norbelia.total.interfacee.net.AGWechatApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvideAGWechatApiFactory implements Factory<AGWechatApi> {
  /**
   * Source of the Retrofit; this class reads it only inside get(), not when the factory is
   * created.
   */
  private final Provider<Retrofit> retrofitProvider;

  private NetModule_ProvideAGWechatApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AGWechatApi get() {
    return provideAGWechatApi(retrofitProvider.get());
  }

  public static NetModule_ProvideAGWechatApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetModule_ProvideAGWechatApiFactory(retrofitProvider);
  }

  public static AGWechatApi provideAGWechatApi(Retrofit retrofit) {
    return Preconditions.d(NetModule.INSTANCE.provideAGWechatApi(retrofit));
  }
}
