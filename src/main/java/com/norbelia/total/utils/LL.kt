/*
 * Gives a small logging front end that passes each call to Timber at the matching level. Output
 * goes only to the Timber trees the app has planted.
 */
package com.norbelia.total.utils

import timber.log.Timber

object LL {
    fun d(msg: String) {
        Timber.d(msg)
    }

    fun d(tag: String, msg: String) {
        // Timber.tag applies to the next log call only, so the tag and the message must be sent
        // together, as here.
        Timber.tag(tag).d(msg)
    }

    fun e(msg: String) {
        Timber.e(msg)
    }

    fun e(tag: String, msg: String) {
        Timber.tag(tag).e(msg)
    }

    fun e(tag: String, msg: String, throwable: Throwable) {
        // Timber takes the throwable first and then the message.
        Timber.tag(tag).e(throwable, msg)
    }

    fun e(tag: String, throwable: Throwable) {
        Timber.tag(tag).e(throwable)
    }

    fun i(msg: String) {
        Timber.i(msg)

    }

    fun i(tag: String, msg: String) {
        Timber.tag(tag).i(msg)
    }

    fun v(msg: String) {
        Timber.v(msg)
    }

    fun v(tag: String, msg: String) {
        Timber.tag(tag).v(msg)
    }

    fun w(msg: String) {
        Timber.w(msg)
    }

    fun w(tag: String, msg: String) {
        Timber.tag(tag).w(msg)
    }

}
