/*
 * Alipay in-app payment: a plain stand-in for the pay service. The served Alipay SDK
 * (com.alipay.sdk:alipaysdk-android 15.8.40, on the classpath) pays only through an Alipay app
 * whose signing key is Alipay's own, and otherwise through Alipay's web cashier on its servers, so
 * it is not called here: an order handed here is never paid, the user is told the payment failed
 * and the user's VIP and points stay as they were.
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
