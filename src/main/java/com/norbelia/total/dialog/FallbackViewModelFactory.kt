/*
 * A ViewModel factory bound to one class. create returns fallbackCreator's instance when the
 * requested class is that class or one of its supertypes. It throws IllegalArgumentException for
 * any other class.
 */
package com.norbelia.total.dialog

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class FallbackViewModelFactory(
    private val modelClass: Class<*>,
    private val fallbackCreator: () -> ViewModel
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(this.modelClass)) {
            return fallbackCreator() as T
        }
        throw IllegalArgumentException("Unknown ViewModel class: ${modelClass.name}")
    }
}
