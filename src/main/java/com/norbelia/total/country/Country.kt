/*
 * A country or region with its dialling code, and the list of them that the area-code pickers
 * show: load reads it from the assets file local_country_00.json, destroy releases it.
 */
package com.norbelia.total.country

import android.content.Context
import org.json.JSONObject

data class Country(
    val code: Int,
    val locale: String,
    val name: String
) {
    companion object {
        private const val ASSET = "local_country_00.json"

        val countries = ArrayList<Country>()

        /**
         * Throws IOException when the file can't be read and JSONException when it isn't
         * {"list":[{"code":86,"country":"CN","name":"China"}, …]}.
         */
        fun load(context: Context) {
            val text = context.assets.open(ASSET).bufferedReader().use { it.readText() }
            val list = JSONObject(text).getJSONArray("list")
            countries.clear()
            for (i in 0 until list.length()) {
                val item = list.getJSONObject(i)
                countries.add(Country(item.getInt("code"), item.optString("country"), item.optString("name")))
            }
        }

        fun destroy() {
            countries.clear()
        }
    }
}
