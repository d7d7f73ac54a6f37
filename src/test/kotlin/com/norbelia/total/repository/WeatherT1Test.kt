package com.norbelia.total.repository

import com.norbelia.stubserver.StubServer
import com.norbelia.total.interfacee.net.AGWeatherApi
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * T1 weather: the page's fetch and its add-city validation both ask AGWeatherRepository for a
 * city's daily weather; against the network stand-in a named city comes back with its name and
 * temperatures, and a blank name is refused (the page then shows its not-found toast).
 */
@RunWith(RobolectricTestRunner::class)
class WeatherT1Test {

    private lateinit var repository: AGWeatherRepository

    @Before
    fun start() {
        StubServer.start()
        val api = Retrofit.Builder().baseUrl(StubServer.baseUrl + "/")
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(AGWeatherApi::class.java)
        repository = AGWeatherRepository(api)
    }

    @After
    fun stop() = StubServer.stop()

    @Test
    fun t1_aCityHasItsDailyWeatherAndABlankNameIsRefused() = runBlocking {
        val answer = repository.getDailyWeather("Chengdu")
        assertTrue(answer.isSuccess)
        assertEquals("Chengdu", answer.data.city)
        assertTrue(answer.data.tem_day.toInt() >= answer.data.tem_night.toInt())
        assertFalse(runCatching { repository.getDailyWeather(" ").isSuccess }.getOrDefault(false))
    }
}
