/*
 * Holds the same Gson helpers as GsonUtils, plus a generic fromJson that converts any object to
 * another type. Each read of jsonInit builds a new Gson that writes nulls. The list helper uses a
 * default Gson, which omits null fields.
 */
package com.norbelia.total.utils

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.util.LinkedList

object JsonUtils {

    /**
     * 获取json初始化
     */
    val jsonInit: Gson
        get() {
            val builder = GsonBuilder()
            builder.serializeNulls()
            return builder.create()
        }

    /**
     * 判断是否是json
     *
     * @param str
     */
    fun isJSON(str: String): Boolean {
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
        // T::class.java carries only the raw class, so if T is generic, such as List<Foo>, the
        // elements come back as Gson's default map types and not as Foo.
        val init = jsonInit
        return init.fromJson(str, T::class.java)
    }

    /**
     * bean转json
     *
     * @param data
     */
    fun <T> beanToJson(data: T): String {
        val init = jsonInit
        // Gson serializes with the type taken from this TypeToken. Unlike GsonUtils.beanToJson,
        // any exception is not caught and reaches the caller.
        val listType = object : TypeToken<T>() {
        }.getType()
        return init.toJson(data, listType)
    }

    /**
     * map转bean
     *
     * @param map
     */
    inline fun <reified T> mapToBean(map: Map<String, Any>): T {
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
        return Gson().toJson(list, type)
    }

    /**
     * Converts by writing t to JSON and reading it back as T. For example, a map {"id":1} becomes
     * a T whose id field holds 1.
     */
    inline fun <reified T> fromJson(t: Any?): T {
        val init = jsonInit
        val json = init.toJson(t)
        return init.fromJson(json, T::class.java)
    }
}
