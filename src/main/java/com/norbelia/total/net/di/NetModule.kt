/*
 * Supplies a Dagger graph with Retrofit service implementations: each provider takes a Retrofit
 * instance bound elsewhere under a @Named qualifier and calls create on it to get a proxy for one
 * service interface. Every service except the real-name one shares the instance qualified "api",
 * so they all resolve paths against the same base URL, client and converters. AGRealNameApi alone
 * uses the "realname_api" instance. @Singleton means each proxy is built once per component and
 * then reused, so the qualified Retrofit bindings must be available in a component of matching
 * scope before any of these services is requested.
 */
package com.norbelia.total.net.di

import com.norbelia.total.interfacee.net.AGAiApi
import com.norbelia.total.interfacee.net.AGApi
import com.norbelia.total.interfacee.net.AGBannerApi
import com.norbelia.total.interfacee.net.AGBottomApi
import com.norbelia.total.interfacee.net.AGContactApi
import com.norbelia.total.interfacee.net.AGCurrencyApi
import com.norbelia.total.interfacee.net.AGDomainApi
import com.norbelia.total.interfacee.net.AGExpressApi
import com.norbelia.total.interfacee.net.AGFeedBackApi
import com.norbelia.total.interfacee.net.AGFileApi
import com.norbelia.total.interfacee.net.AGGoodsApi
import com.norbelia.total.interfacee.net.AGIntegralApi
import com.norbelia.total.interfacee.net.AGInviteApi
import com.norbelia.total.interfacee.net.AGJutuikeApi
import com.norbelia.total.interfacee.net.AGLogApi
import com.norbelia.total.interfacee.net.AGRealNameApi
import com.norbelia.total.interfacee.net.AGReceiptApi
import com.norbelia.total.interfacee.net.AGTTSApi
import com.norbelia.total.interfacee.net.AGUserApi
import com.norbelia.total.interfacee.net.AGVipApi
import com.norbelia.total.interfacee.net.AGWeatherApi
import com.norbelia.total.interfacee.net.AGWechatApi
import com.norbelia.total.interfacee.net.AGWithdrawApi
import com.norbelia.total.interfacee.net.AccountAndSafeApi
import com.norbelia.total.interfacee.net.MarketApi
import com.norbelia.total.utils.LL
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import dagger.Provides
import javax.inject.Named
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * Declared as an object so Dagger can call the provider functions directly without creating a
 * module instance; adding a new service means adding another provider here with the right
 * qualifier and return type.
 */
@Module
@InstallIn(SingletonComponent::class)
object NetModule {

    /**
     * Log tag used only by the file-service provider; the other providers log nothing.
     */
    private const val TAG = "NetModule"

    @Provides
    @Singleton
    fun provideAGAiApi(@Named("api") retrofit: Retrofit): AGAiApi {
        // Retrofit.create returns a dynamic proxy and throws IllegalArgumentException if the class
        // is not an interface, so every type passed in this module must be a Retrofit service
        // interface.
        return retrofit.create(AGAiApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGApi(@Named("api") retrofit: Retrofit): AGApi {
        return retrofit.create(AGApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGBannerApi(@Named("api") retrofit: Retrofit): AGBannerApi {
        return retrofit.create(AGBannerApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGBottomApi(@Named("api") retrofit: Retrofit): AGBottomApi {
        return retrofit.create(AGBottomApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGContactApi(@Named("api") retrofit: Retrofit): AGContactApi {
        return retrofit.create(AGContactApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGCurrencyApi(@Named("api") retrofit: Retrofit): AGCurrencyApi {
        return retrofit.create(AGCurrencyApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGDomainApi(@Named("api") retrofit: Retrofit): AGDomainApi {
        return retrofit.create(AGDomainApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGExpressApi(@Named("api") retrofit: Retrofit): AGExpressApi {
        return retrofit.create(AGExpressApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGFeedBackApi(@Named("api") retrofit: Retrofit): AGFeedBackApi {
        return retrofit.create(AGFeedBackApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGFileApi(@Named("api") retrofit: Retrofit): AGFileApi {
        // Runs once per component, when the singleton is first created, not on every file request
        // made through the service.
        LL.d(TAG, "创建AGFileApi服务，使用动态域名配置")
        return retrofit.create(AGFileApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGGoodsApi(@Named("api") retrofit: Retrofit): AGGoodsApi {
        return retrofit.create(AGGoodsApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGIntegralApi(@Named("api") retrofit: Retrofit): AGIntegralApi {
        return retrofit.create(AGIntegralApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGInviteApi(@Named("api") retrofit: Retrofit): AGInviteApi {
        return retrofit.create(AGInviteApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGJutuikeApi(@Named("api") retrofit: Retrofit): AGJutuikeApi {
        return retrofit.create(AGJutuikeApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGLogApi(@Named("api") retrofit: Retrofit): AGLogApi {
        return retrofit.create(AGLogApi::class.java)
    }

    /**
     * The only provider with the "realname_api" qualifier, so its calls go to whatever base URL
     * and client that Retrofit instance carries, independent of the shared "api" instance.
     */
    @Provides
    @Singleton
    fun provideAGRealNameApi(@Named("realname_api") retrofit: Retrofit): AGRealNameApi {
        return retrofit.create(AGRealNameApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGReceiptApi(@Named("api") retrofit: Retrofit): AGReceiptApi {
        return retrofit.create(AGReceiptApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGTTSApi(@Named("api") retrofit: Retrofit): AGTTSApi {
        return retrofit.create(AGTTSApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGUserApi(@Named("api") retrofit: Retrofit): AGUserApi {
        return retrofit.create(AGUserApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGVipApi(@Named("api") retrofit: Retrofit): AGVipApi {
        return retrofit.create(AGVipApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGWeatherApi(@Named("api") retrofit: Retrofit): AGWeatherApi {
        return retrofit.create(AGWeatherApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGWechatApi(@Named("api") retrofit: Retrofit): AGWechatApi {
        return retrofit.create(AGWechatApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAGWithdrawApi(@Named("api") retrofit: Retrofit): AGWithdrawApi {
        return retrofit.create(AGWithdrawApi::class.java)
    }

    @Provides
    @Singleton
    fun provideAccountAndSafeApi(@Named("api") retrofit: Retrofit): AccountAndSafeApi {
        return retrofit.create(AccountAndSafeApi::class.java)
    }

    /**
     * Switching a qualifier on any provider moves every call of that interface to the other
     * Retrofit instance; nothing else in this module has to change.
     */
    @Provides
    @Singleton
    fun provideMarketApi(@Named("api") retrofit: Retrofit): MarketApi {
        return retrofit.create(MarketApi::class.java)
    }
}
