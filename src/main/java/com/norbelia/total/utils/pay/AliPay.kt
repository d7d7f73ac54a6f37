/*
 * Alipay in-app payment. The Alipay SDK and app are not part of this build (payment is a host
 * service with a plain stand-in), so an order handed here is never paid: the user is told the
 * payment failed and the user's VIP and points stay as they were.
 */
package com.norbelia.total.utils.pay

import android.app.Activity
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.interfacee.IAppPay
import com.norbelia.total.viewmodel.AGUserViewModel

class AliPay(private val activity: Activity, private val userViewModel: AGUserViewModel) : IAppPay {
    override fun pay(courseSkuCodeDetail: CourseSkuCodeDetail) = result()

    override fun result() {
        Toaster.i(R.string.pay_failed)
    }
}
