/*
 * Lists the feed filter choices: ALL, CENC, USGS and STRONG_M4.
 */
package com.norbelia.earthquake.predict.model

enum class FeedFilter {
    ALL,
    CENC,
    USGS,
    STRONG_M4
}
