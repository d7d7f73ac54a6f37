/*
 * Supplies a Retrofit for injection: get() takes a base URL from the stored provider and passes it
 * to AGNetModule.INSTANCE.createRealNameRetrofit.
 */
package com.norbelia.total.net.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import retrofit2.Retrofit;

public final class AGNetModule_CreateRealNameRetrofitFactory implements Factory<Retrofit> {
  private final Provider<String> baseUrlProvider;

  private AGNetModule_CreateRealNameRetrofitFactory(Provider<String> baseUrlProvider) {
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    // No Retrofit is kept here, so each call asks for the URL again and runs the module method
    // again.
    return createRealNameRetrofit(baseUrlProvider.get());
  }

  public static AGNetModule_CreateRealNameRetrofitFactory create(
      Provider<String> baseUrlProvider) {
    return new AGNetModule_CreateRealNameRetrofitFactory(baseUrlProvider);
  }

  public static Retrofit createRealNameRetrofit(String baseUrl) {
    return Preconditions.d(AGNetModule.INSTANCE.createRealNameRetrofit(baseUrl));
  }
}
