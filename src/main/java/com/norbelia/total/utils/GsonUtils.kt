/*
 * Converts between Kotlin objects, maps and JSON text with Gson. Each read of jsonInit builds a
 * new Gson that writes null fields, and the bean and map helpers use it. The list helper uses a
 * default Gson instead.
 */
package com.norbelia.total.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.LinkedList

object GsonUtils {
    /**
     * 初始化Gson
     */
    val jsonInit: Gson
        get() {
            val builder = GsonBuilder()
            // With serializeNulls, a field holding null is written as "name": null instead of
            // being left out.
            builder.serializeNulls()
            return builder.create()
        }

    /**
     * 判断值是否是json
     *
     * @param str
     */
    fun isJSON(str: String): Boolean {
        // Only a JSON object passes; an array such as [1], or a bare value, makes JSONObject
        // throw, so the result is false.
        try {
            JSONObject(str)
            return true
        } catch (e: Exception) {
            return false
        }

    }

    /**
     * json转bean
     *
     * @param str
     */
    inline fun <reified T> strToBean(str: String): T {
        val init = jsonInit
        return init.fromJson(str, T::class.java)
    }

    /**
     * bean转json
     *
     * @param data
     */
    fun <T> beanToJson(data: T): String {
        // If serialization throws, the error is swallowed and this empty object is returned.
        var json: String = "{}"
        try {
            val init = jsonInit
            json = init.toJson(data)
        } catch (e: Exception) {
        }

        return json
    }

    /**
     * Map转Bean
     *
     * @param map
     */
    inline fun <reified T> mapToBean(map: Map<String, Any>): T {
        // The map is written to JSON and read back, so each key fills the field of the same name
        // in T.
        val init = jsonInit
        val json = init.toJson(map)
        return init.fromJson(json, T::class.java)
    }

    /**
     * 获取list集合
     *
     * @param value
     */
    fun <T> getJsonByListBean(value: ArrayList<T>): String {
        val type = object : TypeToken<List<T>>() {

        }.getType()
        val list = LinkedList<T>()
        list.addAll(value)
        // Uses a default Gson, so null fields inside the elements are left out, unlike with
        // jsonInit.
        return Gson().toJson(list, type)
    }
}
