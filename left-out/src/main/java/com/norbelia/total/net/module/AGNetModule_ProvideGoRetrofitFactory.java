/*
 * Supplies a Retrofit by passing a base URL from the provider given to create() into
 * AGNetModule.INSTANCE.provideGoRetrofit.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_ProvideGoRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private AGNetModule_ProvideGoRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // Each call reads the URL again and calls the module again, as this class keeps no result.
    return provideGoRetrofit(baseUrlProvider.get());
  }

  public static AGNetModule_ProvideGoRetrofitFactory create(Provider<String> baseUrlProvider) {
    return new AGNetModule_ProvideGoRetrofitFactory(baseUrlProvider);
  }

  public static Retrofit provideGoRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.provideGoRetrofit(baseUrl));
  }
}
