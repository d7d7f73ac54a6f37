/*
 * Holds the fixed list of preset cities and turns a city into display text in the current
 * language. The list order matters, because the first entry is the source of primaryCity, which
 * other code falls back to when no cities are chosen. A second table maps each cityKey to string
 * resources for name and province. Both label methods look a city up by key there and fall back to
 * the English fields stored in the CitySpot when the key is missing, so cities outside the table
 * still get a readable label.
 */
package com.norbelia.earthquake.predict.data

import android.content.Context
import com.norbelia.earthquake.predict.R
import com.norbelia.earthquake.predict.model.CitySpot

/**
 * 预设城市数据库
 */
object PresetCities {

    /**
     * Twenty-four cities, each with coordinates, a minimum magnitude and a radius. Chengdu comes
     * first and is the only entry with isPrimary set. Most entries use alertMinMag 3.5 and
     * alertRadiusKm 500; the exceptions are Ya'an (3.0, 400), Taipei (radius 400), Lhasa and Urumqi
     * (radius 600) and Tokyo (minimum 4.0). Keys must be unique and must match the keys in
     * localeResources, otherwise a city is shown with its English names. Keep the primary city at
     * index 0, since primaryCity reads it by position.
     */
    val cities: List<CitySpot> = listOf(
        // ==================== 主城 ====================
        CitySpot(
            cityKey = "chengdu",
            nameEn = "Chengdu",
            provinceEn = "Sichuan",
            latitude = 30.5728,
            longitude = 104.0668,
            isPrimary = true,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 华北 ====================
        CitySpot(
            cityKey = "beijing",
            nameEn = "Beijing",
            provinceEn = "Beijing",
            latitude = 39.9042,
            longitude = 116.4074,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 华东 ====================
        CitySpot(
            cityKey = "shanghai",
            nameEn = "Shanghai",
            provinceEn = "Shanghai",
            latitude = 31.2304,
            longitude = 121.4737,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 西南 ====================
        CitySpot(
            cityKey = "yaan",
            nameEn = "Ya'an",
            provinceEn = "Sichuan",
            latitude = 29.9805,
            longitude = 103.0133,
            isPrimary = false,
            alertMinMag = 3.0,
            alertRadiusKm = 400
        ),
        CitySpot(
            cityKey = "chongqing",
            nameEn = "Chongqing",
            provinceEn = "Chongqing",
            latitude = 29.5630,
            longitude = 106.5516,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 西南 ====================
        CitySpot(
            cityKey = "kunming",
            nameEn = "Kunming",
            provinceEn = "Yunnan",
            latitude = 24.8801,
            longitude = 102.8329,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "lhasa",
            nameEn = "Lhasa",
            provinceEn = "Tibet",
            latitude = 29.6500,
            longitude = 91.1000,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 600
        ),
        // ==================== 西北 ====================
        CitySpot(
            cityKey = "xian",
            nameEn = "Xi'an",
            provinceEn = "Shaanxi",
            latitude = 34.3416,
            longitude = 108.9398,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "lanzhou",
            nameEn = "Lanzhou",
            provinceEn = "Gansu",
            latitude = 36.0611,
            longitude = 103.8343,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "urumqi",
            nameEn = "Urumqi",
            provinceEn = "Xinjiang",
            latitude = 43.8256,
            longitude = 87.6168,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 600
        ),
        // ==================== 华南 ====================
        CitySpot(
            cityKey = "guangzhou",
            nameEn = "Guangzhou",
            provinceEn = "Guangdong",
            latitude = 23.1291,
            longitude = 113.2644,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "shenzhen",
            nameEn = "Shenzhen",
            provinceEn = "Guangdong",
            latitude = 22.5431,
            longitude = 114.0579,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 华东 ====================
        CitySpot(
            cityKey = "hangzhou",
            nameEn = "Hangzhou",
            provinceEn = "Zhejiang",
            latitude = 30.2741,
            longitude = 120.1551,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "nanjing",
            nameEn = "Nanjing",
            provinceEn = "Jiangsu",
            latitude = 32.0603,
            longitude = 118.7969,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "fuzhou",
            nameEn = "Fuzhou",
            provinceEn = "Fujian",
            latitude = 26.0745,
            longitude = 119.2965,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "taipei",
            nameEn = "Taipei",
            provinceEn = "Taiwan",
            latitude = 25.0330,
            longitude = 121.5654,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 400
        ),
        CitySpot(
            cityKey = "jinan",
            nameEn = "Jinan",
            provinceEn = "Shandong",
            latitude = 36.6512,
            longitude = 117.1201,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "heze",
            nameEn = "Heze",
            provinceEn = "Shandong",
            latitude = 35.2338,
            longitude = 115.4807,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 西北 ====================
        CitySpot(
            cityKey = "yinchuan",
            nameEn = "Yinchuan",
            provinceEn = "Ningxia",
            latitude = 38.4872,
            longitude = 106.2309,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 华中 ====================
        CitySpot(
            cityKey = "zhengzhou",
            nameEn = "Zhengzhou",
            provinceEn = "Henan",
            latitude = 34.7466,
            longitude = 113.6253,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        CitySpot(
            cityKey = "wuhan",
            nameEn = "Wuhan",
            provinceEn = "Hubei",
            latitude = 30.5928,
            longitude = 114.3055,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 华北 ====================
        CitySpot(
            cityKey = "tianjin",
            nameEn = "Tianjin",
            provinceEn = "Tianjin",
            latitude = 39.0842,
            longitude = 117.2010,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 西北 ====================
        CitySpot(
            cityKey = "xining",
            nameEn = "Xining",
            provinceEn = "Qinghai",
            latitude = 36.6171,
            longitude = 101.7782,
            isPrimary = false,
            alertMinMag = 3.5,
            alertRadiusKm = 500
        ),
        // ==================== 日本 ====================
        CitySpot(
            cityKey = "tokyo",
            nameEn = "Tokyo",
            provinceEn = "Japan",
            latitude = 35.6762,
            longitude = 139.6503,
            isPrimary = false,
            alertMinMag = 4.0,
            alertRadiusKm = 500
        ),
    )

    /**
     * Returns a copy of the first entry with isPrimary forced to true, so the flag holds even if
     * the flags in the list change. first() would throw on an empty list, which the literal above
     * never is. exportEventReport uses this when citySpots is empty, so its primary-first ordering
     * still has a primary city to put at the front.
     */
    fun primaryCity(): CitySpot = cities.first().copy(isPrimary = true)

    /**
     * Lookup table from cityKey to string resources, built once with associateBy; if two entries
     * shared a key, the later one would win. Every preset key has exactly one entry here. Some
     * cities reuse one province resource (chengdu and yaan, guangzhou and shenzhen, jinan and
     * heze). A city added to the list without an entry here is not an error; the label methods
     * fall back to its English fields.
     */
    private val localeResources: Map<String, CityLocaleRes> = listOf(
        CityLocaleRes("chengdu", R.string.G, R.string.C1),
        CityLocaleRes("beijing", R.string.F, R.string.o1),
        CityLocaleRes("shanghai", R.string.R, R.string.B1),
        CityLocaleRes("yaan", R.string.a0, R.string.C1),
        CityLocaleRes("chongqing", R.string.H, R.string.p1),
        CityLocaleRes("kunming", R.string.N, R.string.H1),
        CityLocaleRes("lhasa", R.string.P, R.string.F1),
        CityLocaleRes("xian", R.string.Y, R.string.z1),
        CityLocaleRes("lanzhou", R.string.O, R.string.r1),
        CityLocaleRes("urumqi", R.string.W, R.string.G1),
        CityLocaleRes("guangzhou", R.string.J, R.string.s1),
        CityLocaleRes("shenzhen", R.string.S, R.string.s1),
        CityLocaleRes("hangzhou", R.string.K, R.string.I1),
        CityLocaleRes("nanjing", R.string.Q, R.string.w1),
        CityLocaleRes("fuzhou", R.string.I, R.string.q1),
        CityLocaleRes("taipei", R.string.T, R.string.D1),
        CityLocaleRes("jinan", R.string.M, R.string.A1),
        CityLocaleRes("heze", R.string.L, R.string.A1),
        CityLocaleRes("yinchuan", R.string.b0, R.string.x1),
        CityLocaleRes("zhengzhou", R.string.c0, R.string.t1),
        CityLocaleRes("wuhan", R.string.X, R.string.u1),
        CityLocaleRes("tianjin", R.string.U, R.string.E1),
        CityLocaleRes("xining", R.string.Z, R.string.y1),
        CityLocaleRes("tokyo", R.string.V, R.string.v1)
    ).associateBy { it.cityKey }

    /**
     * Builds a "province · name" label, localized when the city's key is in the table.
     */
    fun formatCityLabel(context: Context, city: CitySpot): String {
        // Unknown keys use the stored English fields as they are: a CitySpot with an unlisted key,
        // provinceEn "Sichuan" and nameEn "Chengdu" gives "Sichuan · Chengdu".
        val localeRes = localeResources[city.cityKey] ?: return "${city.provinceEn} · ${city.nameEn}"
        val name = context.getString(localeRes.nameRes)
        val province = context.getString(localeRes.provinceRes)
        // When the resolved name and province are the same text, only the name is shown, which
        // avoids a label such as "X · X". The comparison uses the translated strings, so whether a
        // label collapses depends on the active locale's resources.
        return if (name == province) name else "$province · $name"
    }

    /**
     * Returns only the city name, localized when the key has resources and otherwise nameEn
     * unchanged; unlike formatCityLabel it never adds the province.
     */
    fun localCityName(context: Context, city: CitySpot): String {
        val localeRes = localeResources[city.cityKey] ?: return city.nameEn
        // getString resolves against the given context's configuration, so the result follows that
        // context's locale.
        return context.getString(localeRes.nameRes)
    }

}
