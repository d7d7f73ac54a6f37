/*
 * Adds view binding: after the base onCreate has styled the window, it inflates the binding with
 * the constructor's function and sets its root as the content view.
 */
package com.norbelia.total.activity.base

import android.os.Bundle
import android.view.LayoutInflater

import androidx.viewbinding.ViewBinding

abstract class AGBaseBindingActivity<VB : ViewBinding>(
    private val bindingInflater: (LayoutInflater) -> VB
) : AGBaseActivity() {

    private lateinit var _binding: VB
    /**
     * Reading this before onCreate throws, because the lateinit field is not yet set.
     */
    protected val mBinding: VB get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _binding = bindingInflater(layoutInflater)
        setContentView(mBinding.root)
    }
}
