/*
 * Returns the activity's default ViewModelProvider factory each time it is invoked, for use where
 * a zero-argument factory producer is expected.
 */
package com.norbelia.total.activity.goods

import androidx.activity.ComponentActivity

class GoodsDetailActivityViewModelFactory4(private val activity: ComponentActivity) :
    Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
