/*
 * Supplies the activity's viewModelStore as a no-argument function and reads it each time it is
 * invoked.
 */
package com.norbelia.total.activity.order

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
