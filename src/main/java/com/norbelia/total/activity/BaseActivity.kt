/*
 * Base of screens that build their view in onCreate and then finish their setup in
 * afterSetContentView, which runs at the end of onCreate.
 */
package com.norbelia.total.activity

import android.os.Bundle
import com.norbelia.total.activity.base.AGBaseActivity

open class BaseActivity : AGBaseActivity() {
    open fun afterSetContentView(savedInstanceState: Bundle?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        afterSetContentView(savedInstanceState)
    }
}
