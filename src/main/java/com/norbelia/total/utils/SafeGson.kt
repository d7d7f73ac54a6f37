/*
 * The Gson that the network layer parses responses with: the framework's configured instance.
 */
package com.norbelia.total.utils

import com.google.gson.Gson

object SafeGson {
    val gson: Gson
        get() = JsonUtils.jsonInit
}
