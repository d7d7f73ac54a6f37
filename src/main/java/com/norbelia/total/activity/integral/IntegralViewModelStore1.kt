/*
 * Returns the activity's own ViewModelStore on each call, so ViewModels obtained through it share
 * that activity's scope.
 */
package com.norbelia.total.activity.integral

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class IntegralViewModelStore1(
    private val activity: ComponentActivity,
) :
    Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
