/*
 * Stand-in for the Toaster library (com.hjq.toast), which no registry here serves. It keeps the
 * members the app calls, under the names it calls them (b, i, k, l, m are the minified names of
 * init and the short/long show calls), and shows each text as an android.widget.Toast: from any
 * thread, a new toast replacing the one still showing. Until b(application) has run there is no
 * context to show a toast with, and texts are dropped.
 */
package com.hjq.toast

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.widget.Toast

object Toaster {
    private var application: Application? = null
    private var current: Toast? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /** Init: keeps the application whose context every toast is shown with. */
    @JvmStatic
    fun b(application: Application) {
        this.application = application
    }

    /** Shows the string resource [id] briefly. */
    @JvmStatic
    fun i(id: Int) = show(id)

    /** Shows [text] briefly; null or empty text shows nothing. */
    @JvmStatic
    fun k(text: CharSequence?) = show(text)

    /** Shows the string resource [id] for the long duration. */
    @JvmStatic
    fun l(id: Int) = post(application?.getText(id), Toast.LENGTH_LONG)

    /** Shows [text] for the long duration. */
    @JvmStatic
    fun m(text: CharSequence?) = post(text, Toast.LENGTH_LONG)

    @JvmStatic
    fun show(id: Int) = post(application?.getText(id), Toast.LENGTH_SHORT)

    @JvmStatic
    fun show(text: CharSequence?) = post(text, Toast.LENGTH_SHORT)

    private fun post(text: CharSequence?, duration: Int) {
        val app = application ?: return
        if (text.isNullOrEmpty()) return
        val showIt = Runnable {
            current?.cancel()
            current = Toast.makeText(app, text, duration).also { it.show() }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) showIt.run() else mainHandler.post(showIt)
    }
}
