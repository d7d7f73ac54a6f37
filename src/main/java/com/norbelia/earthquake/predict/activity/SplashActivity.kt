/*
 * Launch screen that runs the base activity setup, then calls AnGuo.startSplash with itself and
 * MainActivity's class.
 */
package com.norbelia.earthquake.predict.activity

import android.os.Bundle
import com.norbelia.total.AnGuo
import com.norbelia.total.activity.base.AGBaseActivity

class SplashActivity : AGBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnGuo.startSplash(this, MainActivity::class.java)
    }
}
