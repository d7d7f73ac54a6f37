/*
 * Pays one order through the served Alipay SDK (com.alipay.sdk:alipaysdk-android). pay hands the
 * order's string (courseSkuCode) to PayTask.payV2 on a new background thread, as the SDK blocks
 * while Alipay takes the order, and result then reports the answer on the main thread: resultStatus
 * 9000 refreshes the user through the user view model and then shows the success toast, 6001 is a
 * cancel by the user, and anything else a failed payment.
 */
package com.norbelia.total.utils.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.hjq.toast.Toaster
import com.norbelia.total.R
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.interfacee.IAppPay
import com.norbelia.total.viewmodel.AGUserViewModel

class AliPay(private val activity: Activity, private val userViewModel: AGUserViewModel) : IAppPay {
    /** The resultStatus of Alipay's last answer, which result reports. */
    private var resultStatus: String? = null

    override fun pay(courseSkuCodeDetail: CourseSkuCodeDetail) {
        Thread {
            resultStatus = PayTask(activity).payV2(courseSkuCodeDetail.courseSkuCode, true)["resultStatus"]
            activity.runOnUiThread { result() }
        }.start()
    }

    override fun result() {
        when (resultStatus) {
            "9000" -> userViewModel.getUserInfo { Toaster.i(R.string.pay_success) }
            "6001" -> Toaster.i(R.string.pay_cancel)
            else -> Toaster.i(R.string.pay_failed)
        }
    }
}
