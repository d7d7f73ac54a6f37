/*
 * UmUtils is the channel helper under its older name: the same checks as AGChannelUtils, so its
 * callers ask the one channel resolver.
 */
package com.norbelia.total.utils

typealias UmUtils = AGChannelUtils
