/*
 * A payment channel of the app (e.g. WeChat Pay): pays a created order and handles the result.
 */
package com.norbelia.total.interfacee

import com.norbelia.total.bean.CourseSkuCodeDetail

interface IAppPay {
    fun pay(courseSkuCodeDetail: CourseSkuCodeDetail)
    fun result()
}
