package com.norbelia.total.viewmodel

import android.app.Activity
import com.norbelia.stubserver.StubServer
import com.norbelia.total.interfacee.net.AGWeatherApi
import com.norbelia.total.repository.AGWeatherRepository
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * T1 weather cities: a city added on the weather page is checked against the weather service,
 * then saved and selected; without VIP a third custom city is refused; a removed city leaves the
 * saved list.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class WeatherViewModelT1Test {

    private lateinit var model: AGWeatherViewModel
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }

    @Before
    fun start() {
        Dispatchers.setMain(UnconfinedTestDispatcher())
        StubServer.start()
        val api = Retrofit.Builder().baseUrl(StubServer.baseUrl + "/")
            .addConverterFactory(GsonConverterFactory.create()).build()
            .create(AGWeatherApi::class.java)
        model = AGWeatherViewModel(AGWeatherRepository(api))
        model.initViewModel(activity)
    }

    @After
    fun stop() {
        StubServer.stop()
        Dispatchers.resetMain()
    }

    private fun add(name: String): Boolean {
        var added: Boolean? = null
        model.addCity(activity, name) { added = it }
        val until = System.currentTimeMillis() + 5000
        while (added == null && System.currentTimeMillis() < until) ShadowLooper.idleMainLooper()
        return added == true
    }

    @Test
    fun t1_addValidatesSavesAndSelectsCapsWithoutVipAndRemoves() {
        assertEquals(true, add("Chengdu"))
        assertEquals("Chengdu", model.selectedCityKey.value)
        assertEquals("Chengdu", model.dailyWeather.value?.city)
        assertEquals(true, add("Xian"))
        assertEquals(false, add("Lhasa"))
        assertEquals(listOf("Chengdu", "Xian"), model.customCities.value)
        assertEquals("[\"Chengdu\",\"Xian\"]", MMKV.defaultMMKV().decodeString("WEATHER_SAVED_CITIES", ""))
        model.removeCity("Chengdu")
        assertEquals(listOf("", "Xian"), model.cityList.value.map { it.name })
    }

    /** A saved city's answer that lands after the user went back to the location tab does not name the location. */
    @Test
    fun t1_aSavedCitysLateAnswerDoesNotNameTheLocation() {
        model.fetchWeather("Chengdu") // asked while Chengdu was selected; the location tab is selected now
        val until = System.currentTimeMillis() + 5000
        while (model.weatherCache["Chengdu"] == null && System.currentTimeMillis() < until) ShadowLooper.idleMainLooper()
        assertEquals("Chengdu", model.weatherCache["Chengdu"]?.city)
        assertNull(model.currentLocationCityName.value)
    }
}
