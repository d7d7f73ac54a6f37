/*
 * Zero-argument producer that returns the activity's view model store on each call, so the store
 * is read when invoked.
 */
package com.norbelia.total.activity.goods

import androidx.activity.ComponentActivity

class GoodsDetailActivityViewModelStore5(private val activity: ComponentActivity) :
    Function0<androidx.lifecycle.ViewModelStore> {
    override fun invoke(): androidx.lifecycle.ViewModelStore {
        return activity.viewModelStore
    }
}
