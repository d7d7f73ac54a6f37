/*
 * Supplies a Retrofit by passing a base URL string from the stored provider to
 * AGNetModule.INSTANCE.createRetrofit.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_CreateRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private AGNetModule_CreateRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return createRetrofit(baseUrlProvider.get());
  }

  public static AGNetModule_CreateRetrofitFactory create(Provider<String> baseUrlProvider) {
    return new AGNetModule_CreateRetrofitFactory(baseUrlProvider);
  }

  /**
   * This static form takes the URL directly, for callers that do not go through a provider; get()
   * delegates here.
   */
  public static Retrofit createRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.createRetrofit(baseUrl));
  }
}
