/*
 * Stand-in for the QQ SDK's error value (com.tencent.tauth.UiError), which no registry here serves.
 */
package com.tencent.tauth

class UiError(
    @JvmField var errorCode: Int,
    @JvmField var errorMessage: String?,
    @JvmField var errorDetail: String?,
)
