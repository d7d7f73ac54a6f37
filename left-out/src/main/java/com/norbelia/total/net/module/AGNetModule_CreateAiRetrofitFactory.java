/*
 * Supplies a Retrofit built by AGNetModule.INSTANCE.createAiRetrofit from a base URL string that
 * comes from the provider handed to create().
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_CreateAiRetrofitFactory implements Factory<Retrofit> {
  /**
   * The base URL is read only when get() runs, so it reflects whatever this provider returns at
   * that moment.
   */
  private final Provider<String> baseUrlProvider;

  private AGNetModule_CreateAiRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return createAiRetrofit(baseUrlProvider.get());
  }

  public static AGNetModule_CreateAiRetrofitFactory create(Provider<String> baseUrlProvider) {
    return new AGNetModule_CreateAiRetrofitFactory(baseUrlProvider);
  }

  public static Retrofit createAiRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.createAiRetrofit(baseUrl));
  }
}
