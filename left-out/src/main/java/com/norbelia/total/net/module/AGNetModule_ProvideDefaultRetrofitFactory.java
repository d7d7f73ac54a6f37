/*
 * Supplies a Retrofit built by AGNetModule.INSTANCE.provideDefaultRetrofit from a base URL string
 * that the stored provider yields on each get().
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_ProvideDefaultRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private AGNetModule_ProvideDefaultRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return provideDefaultRetrofit(baseUrlProvider.get());
  }

  /**
   * The given URL provider decides which base URL the Retrofit uses; this class takes whatever
   * string it returns.
   */
  public static AGNetModule_ProvideDefaultRetrofitFactory create(Provider<String> baseUrlProvider) {
    return new AGNetModule_ProvideDefaultRetrofitFactory(baseUrlProvider);
  }

  public static Retrofit provideDefaultRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.provideDefaultRetrofit(baseUrl));
  }
}
