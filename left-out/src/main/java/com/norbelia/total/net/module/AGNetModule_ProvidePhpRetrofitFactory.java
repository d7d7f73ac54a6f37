/*
 * Supplies a Retrofit built by AGNetModule.INSTANCE.providePhpRetrofit; get() draws the base URL
 * string from the provider stored by create() and passes it through.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_ProvidePhpRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private AGNetModule_ProvidePhpRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return providePhpRetrofit(baseUrlProvider.get());
  }

  public static AGNetModule_ProvidePhpRetrofitFactory create(Provider<String> baseUrlProvider) {
    return new AGNetModule_ProvidePhpRetrofitFactory(baseUrlProvider);
  }

  /**
   * Usable without a factory when the URL is already known; get() calls this same method.
   */
  public static Retrofit providePhpRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.providePhpRetrofit(baseUrl));
  }
}
