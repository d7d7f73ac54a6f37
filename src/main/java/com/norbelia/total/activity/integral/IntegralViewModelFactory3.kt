/*
 * Supplies the activity's default ViewModel factory as a zero-argument function, read fresh from
 * the activity on every invocation.
 */
package com.norbelia.total.activity.integral

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class IntegralViewModelFactory3(
    private val activity: ComponentActivity,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
