/*
 * Produces view model creation extras, preferring the optional producer's result and falling back
 * to the activity's default extras when there is no producer.
 */
package com.norbelia.total.activity.goods

import androidx.activity.ComponentActivity

class GoodsDetailActivityCreationExtras9(
    private val extrasProducer: Function0<androidx.lifecycle.viewmodel.CreationExtras>?,
    private val activity: ComponentActivity
) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras {
        // The fallback applies both when no producer was supplied and when the producer itself
        // returns null.
        return (extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras)
    }
}
