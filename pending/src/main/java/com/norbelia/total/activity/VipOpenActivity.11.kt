/*
 * Runs the VIP purchase screen, holding Compose state for payment mode, chosen pay type, terms
 * agreement and the QR bitmap or error. The UI is drawn from that state as a login prompt, a QR
 * code, a retry panel or a spinner. A checkout tap goes through onCommitClick, which forces login
 * first, logs a tracking event, then calls payForAgreeReal. That method checks youth mode, a
 * disabled omni plan and terms agreement before calling payForReal. A successful login re-enters
 * checkout through refreshUserAndCommit, so the user does not tap again.
 */
package com.norbelia.total.activity

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.tracker.AppTracker
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGV2UserUtils
import com.hjq.toast.Toaster
import com.tencent.mmkv.MMKV
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class VipOpenActivity : Hilt_VipOpenActivity() {

    /**
     * Holds the QR image to show; it is read together with qrErrorState by QRCodePaymentContent,
     * where a non-null bitmap takes priority over any error text.
     */
    internal val qrBitmapState = mutableStateOf<Bitmap?>(null)
    /**
     * Error text for a failed QR load; only a non-blank value shows the retry panel, so null or
     * blank falls through to the loading spinner.
     */
    internal val qrErrorState = mutableStateOf<String?>(null)

    /**
     * Success refreshes the user and re-runs checkout, and failure only shows a toast.
     * onCommitClick hands these two functions to the login flow.
     */
    private val appPayLoginCallback = LoginCallback(
        { userInfo: AGV2UserInfo -> refreshUserAndCommit(userInfo) },
        { status: LoginFailedStatus -> onLoginCancelled(status) }
    )
    /**
     * Starts in app payment; switchToAppPayment writes the same value back.
     */
    private val paymentModeState = mutableStateOf(PAYMENT_MODE_APP)
    /**
     * The value 1 selects Alipay for both the QR tips text and the tracking label, and every other
     * value means WeChat.
     */
    private val payTypeState = mutableStateOf(0)
    /**
     * Once true, payForAgreeReal skips the agreement dialog and pays directly; nothing shown here
     * sets it back to false.
     */
    private val agreeTermsState = mutableStateOf(false)

    /**
     * Marks the terms as accepted before showing the QR code, so a later app-pay checkout does not
     * ask again.
     */
    private fun onAgreeAndShowQRCode(skuCodeDetail: CourseSkuCodeDetail) {
        agreeTermsState.value = true
        showAndRefreshQRCodePay(skuCodeDetail)
    }

    /**
     * Dismisses the loading indicator before the toast so a failed payment does not leave the
     * screen blocked.
     */
    private fun onPayError(msg: String) {
        dismissLoading()
        Toaster.show(msg)
    }

    /**
     * The failure status is ignored; every failed login gets the same cancel message.
     */
    private fun onLoginCancelled(status: LoginFailedStatus) {
        Toaster.show(R.string.login_cancel)
    }

    /**
     * Clearing both QR fields means that when the QR view opens again it starts from the spinner,
     * not from a stale code or error.
     */
    private fun switchToAppPayment() {
        paymentModeState.value = PAYMENT_MODE_APP
        qrBitmapState.value = null
        qrErrorState.value = null
    }

    @Composable
    private fun renderVipOpenContent(activity: VipOpenActivity) {
        // Brings the activity into scope as receiver so VipOpenScreen, which needs a
        // VipOpenActivity receiver, can be called.
        with(activity) {
            VipOpenScreen()
        }
    }

    @Composable
    internal fun VipOpenActivity.renderPrivilegesContent(privileges: String) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 4 by 16 dp rounded bar in the primary colour marks the section title.
                Box(
                    modifier = Modifier
                        .size(width = 4.dp, height = 16.dp)
                        .background(
                            MaterialTheme.colors.primary,
                            RoundedCornerShape(2.dp)
                        )
                )

                Spacer(modifier = Modifier.width(8.dp))

                Text(
                    text = stringResource(R.string.vip_membershop_privileges),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // The privileges string is shown as it is passed in, at 75% opacity so it reads as
            // secondary to the title.
            Text(
                text = privileges,
                color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                fontSize = 13.sp,
                lineHeight = 20.sp
            )
        }
    }

    @Composable
    private fun QRCodePaymentContent(
        userInfo: AGV2UserInfo?,
        onLoginClick: () -> Unit,
        qrBitmap: Bitmap?,
        payType: Int,
        qrError: String?,
        onRetry: () -> Unit,
        onSwitchToAppPay: () -> Unit,
        onRefreshQrCode: () -> Unit
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The login prompt appears only when both the passed user and AGV2UserUtils agree
            // there is no login; either source reporting a user moves on to the QR branches.
            if (userInfo == null && !AGV2UserUtils.isLogin()) {
                Text(
                    text = stringResource(R.string.please_login_first),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                    fontSize = 14.sp
                )

                Spacer(modifier = Modifier.height(14.dp))

                Button(
                    onClick = onLoginClick,
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                ) {
                    Text(text = stringResource(R.string.login), color = Color.White)
                }
            } else {
                // The branch order sets priority: a bitmap wins over an error, and an error wins
                // over the spinner. For example, bitmap null with error "timeout" shows the retry
                // panel.
                if (qrBitmap != null) {
                    Image(
                        bitmap = qrBitmap.asImageBitmap(),
                        contentDescription = "Payment QR Code",
                        modifier = Modifier
                            .size(200.dp)
                            .clip(RoundedCornerShape(10.dp))
                            .background(Color.White)
                            .padding(6.dp)
                    )

                    Spacer(modifier = Modifier.height(12.dp))

                    // payType 1 is Alipay, anything else WeChat
                    val tips = if (payType == 1) {
                        stringResource(R.string.qr_alipay_tips)
                    } else {
                        stringResource(R.string.qr_wechat_tips)
                    }
                    Text(
                        text = tips,
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    Row(modifier = Modifier.fillMaxWidth()) {
                        OutlinedButton(
                            onClick = onSwitchToAppPay,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp)
                        ) {
                            Text(text = stringResource(R.string.qr_pay_switch_app))
                        }

                        Spacer(modifier = Modifier.width(12.dp))

                        Button(
                            onClick = onRefreshQrCode,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                        ) {
                            Text(text = stringResource(R.string.qr_pay_refresh), color = Color.White)
                        }
                    }
                } else if (!qrError.isNullOrBlank()) {
                    // The whole column, icon and message together, is the tap target for retry.
                    Column(
                        modifier = Modifier
                            .clickable { onRetry() }
                            .padding(vertical = 12.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            imageVector = Icons.Default.Refresh,
                            contentDescription = stringResource(R.string.qr_pay_load_failed_retry),
                            modifier = Modifier.size(38.dp),
                            tint = MaterialTheme.colors.primary
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(
                            text = qrError,
                            color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                            fontSize = 13.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                } else {
                    // Shown while neither a bitmap nor a non-blank error is set, such as right
                    // after switchToAppPayment clears both.
                    CircularProgressIndicator(
                        modifier = Modifier.size(36.dp),
                        color = MaterialTheme.colors.primary
                    )

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = stringResource(R.string.loading_dialog_loading_text),
                        color = MaterialTheme.colors.onSurface.copy(alpha = 0.6f),
                        fontSize = 13.sp
                    )
                }
            }
        }
    }

    private fun handleLogin() {
        AGLoginMigrationHelper.login(this)
    }

    private fun payForAgreeReal() {
        // Youth mode is checked first and sends the user to YouthModActivity with no payment;
        // decodeBool returns false when the key was never stored.
        val shouldBlockYouthMode = MMKV.defaultMMKV().decodeBool("youth_mode")
        if (shouldBlockYouthMode) {
            startActivity(Intent(this, YouthModActivity::class.java))
            return
        }

        val omniInfo = mAGVipViewModel.omniVipInfo.value
        // Only blocks when omni info is loaded and marks the plan disabled; null info lets the
        // purchase continue.
        if (isOmniMode && omniInfo != null && !omniInfo.enabled) {
            Toaster.show(R.string.ag_vip_omni_disabled_tip)
            return
        }

        // With terms already accepted, for example after onAgreeAndShowQRCode, payment goes
        // straight to payForReal with no dialog.
        if (agreeTermsState.value) {
            payForReal()
            return
        }

        // Only the yes button continues, through onAgreeTermsConfirmed; closing the dialog any
        // other way leaves checkout stopped.
        AGDialogPack.showYesOrNoDialog(
            context = this,
            ic = R.drawable.icon_sigh,
            title = getString(R.string.dialog_pay_title),
            content = buildAgreementConfirmDialogContent(omniInfo),
            positiveText = getString(R.string.dialog_pay_agree_button),
            onYesButtonClick = {
                onAgreeTermsConfirmed()
            }
        )
    }

    private fun onCommitClick() {
        // Login is required only when both the login utility and the cached user LiveData show no
        // user; after login, appPayLoginCallback brings control back here.
        if (!AGV2UserUtils.isLogin() && mAGUserViewModel.userLiveData.value == null) {

            AGLoginMigrationHelper.login(
                this,
                appPayLoginCallback::onLoginSuccess,
                appPayLoginCallback::onLoginFailed
            )
            return
        }

        // Maps the pay type to the label used in tracking: 1 gives "alipay" and 0 or any other
        // value gives "wechat".
        val payType = if (payTypeState.value == 1) "alipay" else "wechat"
        // The click is tracked before the youth mode, omni and agreement checks, so a checkout
        // that is blocked later still counts here.
        AppTracker.trackVipEvent(
            "checkout_click",
            level.toString(),
            money,
            payType,
            success = true
        )

        payForAgreeReal()
    }

    /**
     * Asks the view model to refresh the user, then retries checkout at once. onCommitClick passes
     * its login check if AGV2UserUtils already reports the login, even before the refreshed user
     * arrives.
     */
    private fun refreshUserAndCommit(userInfo: AGV2UserInfo) {
        mAGUserViewModel.getUserInfo()
        onCommitClick()
    }

    companion object {
        /**
         * The only payment mode this code sets; it is written to paymentModeState at start and on
         * switchToAppPayment.
         */
        private const val PAYMENT_MODE_APP = "app"
    }
}
