/*
 * Shows a screen for buying points with Compose, where the user picks a preset or custom amount,
 * chooses in-app or QR-code payment and picks Alipay or WeChat. It then creates an order through
 * the integral view model, and the result is either handed to the app payment utility or turned
 * into a QR bitmap. All screen state lives in mutableStateOf fields on the activity: the
 * composables read them, the activity methods write them, and every write recomposes the screen.
 * The price is always points divided by 1000, so 5000 points costs 5.00. Orders are placed only
 * through payForOrder, which is reached from the login callbacks, from selection changes in QR
 * mode, from the QR refresh button, and from onResume after the first resume.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.activity.base.AGBaseActivity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Card
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.List
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.norbelia.total.AnGuo
import com.norbelia.total.R
import com.norbelia.total.activity.VipOpenActivity
import com.norbelia.total.activity.goods.GiftExchangeActivity
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ActionBarAndStatusBar
import com.norbelia.total.bean.AdminParams
import com.norbelia.total.bean.CourseSkuCodeDetail
import com.norbelia.total.bean.IntegralTotal
import com.norbelia.total.bean.LoginCallback
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.dialog.AGDialogPack
import com.norbelia.total.ui.compose.AGPrivacySafeTextFieldContainer
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.ui.getAccessibleAccentColor
import com.norbelia.total.ui.getContrastingTextColor
import com.norbelia.total.utils.AGLoginManager
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGSettingPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.AGWebPageUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.BitmapUtil
import com.norbelia.total.utils.DeviceUtils
import com.norbelia.total.utils.QRCodeUtils
import com.norbelia.total.utils.UmUtils
import com.norbelia.total.utils.pay.AGPayUtils
import com.norbelia.total.viewmodel.AGIntegralViewModel
import com.norbelia.total.viewmodel.AGUserViewModel
import com.norbelia.total.viewmodel.AGViewModel
import com.hjq.toast.Toaster
import dagger.hilt.android.AndroidEntryPoint

/**
 * The three view models come from viewModels(), so they outlive configuration changes. The
 * mutableStateOf fields below are plain activity fields and take their initial values again in
 * every new instance.
 */
@AndroidEntryPoint(AGBaseActivity::class)
class IntegralActivity : Hilt_IntegralActivity() {
    private val TAG = "IntegralActivity"
    private val mAGIntegralViewModel: AGIntegralViewModel by viewModels()
    private val mAGViewModel: AGViewModel by viewModels()
    /**
     * This field is not private because it is passed to AGPayUtils.pay. Its userLiveData is read
     * by the screen and by the QR helpers to decide whether a user is present.
     */
    val mAGUserViewModel: AGUserViewModel by viewModels()
    /**
     * This is true only until the end of the first onResume. That resume directly follows
     * onCreate, so it places no QR order; later resumes in QR mode do.
     */
    private var isRunOnResume = true

    // 支付方式：app = 应用内支付, qr = 扫码支付
    private val currentCustomIntegralState = mutableStateOf<Long?>(null)
    /**
     * The preset is used whenever the custom amount in the field above is null, and picking a
     * preset sets the custom amount back to null. The start value 5000 matches the second package
     * card, so that card starts highlighted.
     */
    private val selectedPresetIntegralState = mutableStateOf(5_000L)
    /**
     * This is filled by applyTotalPoints from the integralRank result and stays 0 until that call
     * succeeds.
     */
    private val totalPointsState = mutableStateOf(0L)
    /**
     * It holds either "app" or "qr" and is compared as a plain string everywhere.
     * PaymentModeSelector only ever writes these two values.
     */
    private val paymentModeState = mutableStateOf("app")
    /**
     * 1 means Alipay and 2 means WeChat. onCreate overwrites this before the first composition.
     * The value picks the highlighted channel card, the app id and pay type sent with the order,
     * and the QR tip text.
     */
    private val payTypeState = mutableStateOf(1)
    /**
     * On Google builds this starts true and TermsAgreementRow draws nothing, so no agreement
     * dialog ever appears there. Elsewhere it starts false, and payForOrder or
     * showAndRefreshQRCodePay ask for agreement before going on.
     */
    private val agreeTermsState = mutableStateOf(UmUtils.isGoogle())
    /**
     * Only showAndRefreshQRCodePay sets this, and only updateQRPaymentUI clears it, when no user
     * is present. While a new order is pending, the previous bitmap stays on screen.
     */
    private val qrBitmapState = mutableStateOf<Bitmap?>(null)
    /**
     * IntegralScreen reads and writes this through a delegated var; true puts CustomIntegralDialog
     * on screen.
     */
    private val showCustomDialogState = mutableStateOf(false)

    /**
     * The in-app pay button and the login button on the user card both use this callback. Its
     * onSuccess places an order at once with the current selection, so logging in from the card
     * also starts a payment.
     */
    private val appPayLoginCallback = object : LoginCallback {
        override fun onFailure(status: LoginFailedStatus) {
            Toaster.i(R.string.login_cancel)
        }

        // onCommitClick passes the stored custom amount, and payForOrder falls back to the preset
        // when that is null.
        override fun onSuccess(userInfo: AGV2UserInfo) {
            onCommitClick()
        }
    }

    /**
     * Only the QR section's login button uses this callback. Its onSuccess places an order only if
     * the screen is still in QR mode, which produces that user's first QR code.
     */
    private val qrPayLoginCallback = object : LoginCallback {
        override fun onFailure(status: LoginFailedStatus) {
            Toaster.i(R.string.login_cancel)
        }

        override fun onSuccess(userInfo: AGV2UserInfo) {
            if (paymentModeState.value == "qr") {
                payForOrder(currentCustomIntegralState.value)
            }
        }
    }

    // ========== Compose 界面 ==========

    @Composable
    private fun IntegralScreen() {
        // observeAsState recomposes the screen whenever userLiveData changes. Null means no user
        // info is loaded, and several branches below treat that as logged out unless
        // AGV2UserUtils.isLogin() says otherwise.
        val userInfoState = mAGUserViewModel.userLiveData.observeAsState()
        val totalPoints by totalPointsState
        val selectedPreset by selectedPresetIntegralState
        val customIntegral by currentCustomIntegralState
        val paymentMode by paymentModeState
        val payType by payTypeState
        val agreeTerms by agreeTermsState
        val qrBitmap by qrBitmapState
        var showCustomDialog by showCustomDialogState

        // The app ids are looked up once and kept by remember. An empty id hides that channel's
        // card, and if both are empty the whole channel row is left out.
        val aliPayAppID = remember { AGPayUtils.getAliPayAppId() }
        val weChatAppId = remember { AGPayUtils.getWeChatAppId() }
        val isAliPayEnabled = aliPayAppID.isNotEmpty()
        val isWeChatPayEnabled = weChatAppId.isNotEmpty()

        // This uses the same fallback as payForOrder, custom over preset. A custom 2500 gives a
        // price of 2.5, and the preset 15000 gives 15.0.
        val effectiveIntegral = customIntegral ?: selectedPreset
        val effectivePrice = effectiveIntegral / 1000.0

        Scaffold(
            topBar = {
                Surface(
                    color = MaterialTheme.colors.primary,
                    elevation = 0.dp
                ) {
                    // The TopAppBar is transparent over a primary-coloured Surface and padded by
                    // the system-bar insets. The primary colour therefore fills the area behind
                    // the status bar, which matches the NoActionBar setting below.
                    TopAppBar(
                        title = { Text(text = stringResource(R.string.integral)) },
                        modifier = Modifier.windowInsetsPadding(WindowInsets.systemBars),
                        navigationIcon = {
                            IconButton(onClick = { finish() }) {
                                Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = null)
                            }
                        },
                        actions = {
                            IconButton(onClick = {
                                startActivity(Intent(this@IntegralActivity, IntegralDetailActivity::class.java))
                            }) {
                                Icon(imageVector = Icons.Filled.List, contentDescription = null)
                            }
                        },
                        backgroundColor = Color.Transparent,
                        elevation = 0.dp,
                    )
                }
            },
            backgroundColor = MaterialTheme.colors.background,
        ) { paddingValues ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(paddingValues)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                // The avatar tap only opens the about page when logged in. The login button leads
                // into payment through appPayLoginCallback.
                UserIntegralCard(
                    userInfo = userInfoState.value,
                    totalPoints = totalPoints,
                    onAvatarClick = { navigateAbout() },
                    onLoginClick = { showLoginForPay() }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Each entry only starts another page. Which entries appear is decided inside
                // IntegralActionEntries.
                IntegralActionEntries(
                    onGiftClick = {
                        startActivity(Intent(this@IntegralActivity, GiftExchangeActivity::class.java))
                    },
                    onExchangeVipClick = {
                        startActivity(Intent(this@IntegralActivity, ExchangeVipActivity::class.java))
                    },
                    onVipClick = {
                        startActivity(Intent(this@IntegralActivity, VipOpenActivity::class.java))
                    },
                    onAIClick = {
                        AGPageUtils.openAI(this@IntegralActivity)
                    },
                    onWithdrawClick = {
                        startActivity(Intent(this@IntegralActivity, WithDrawActivity::class.java))
                    }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // onSelect clears the custom amount first because PackageCard highlights a preset
                // only while the custom value is null. In QR mode it then places a fresh order for
                // the new amount.
                IntegralPackageSelector(
                    selected = selectedPreset,
                    customValue = customIntegral,
                    onSelect = { selected ->
                        currentCustomIntegralState.value = null
                        selectedPresetIntegralState.value = selected
                        updateQRCodeIfNeeded()
                    },
                    onCustomClick = {
                        showCustomDialog = true
                    }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // Switching to "app" only changes the state; the old QR bitmap is kept but not
                // drawn. Switching to "qr" calls updateQRPaymentUI, which orders when a user is
                // present and otherwise clears the bitmap so the login prompt shows.
                PaymentModeSelector(
                    selectedMode = paymentMode,
                    onModeChange = { newMode ->
                        paymentModeState.value = newMode
                        if (newMode == "qr") {
                            updateQRPaymentUI()
                        }
                    }
                )
                Spacer(modifier = Modifier.height(14.dp))
                // The channel row appears only when at least one channel has an app id. Changing
                // the channel in QR mode places a new order, since the code being shown belongs to
                // an order made for the previous channel.
                if (isAliPayEnabled || isWeChatPayEnabled) {
                    PaymentChannelSelector(
                        payType = payType,
                        aliPayEnabled = isAliPayEnabled,
                        wechatPayEnabled = isWeChatPayEnabled,
                        onPayTypeChange = { newPayType ->
                            payTypeState.value = newPayType
                            updateQRCodeIfNeeded()
                        }
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                }
                if (paymentMode == "qr") {
                    // Either signal counts as a user. updateQRCodeIfNeeded and updateQRPaymentUI
                    // use the same test, so the login prompt shows exactly when those helpers skip
                    // ordering.
                    val hasUser = AGV2UserUtils.isLogin() || userInfoState.value != null
                    QRCodePaymentSection(
                        isLoggedIn = hasUser,
                        qrBitmap = qrBitmap,
                        payType = payType,
                        onLoginClick = {
                            AGLoginMigrationHelper.login(
                                this@IntegralActivity,
                                qrPayLoginCallback::onSuccess,
                                qrPayLoginCallback::onFailure
                            )
                        },
                        onSaveClick = {
                            qrBitmap?.let {
                                // Saving does nothing without a bitmap; the save button is only
                                // drawn when one exists.
                                BitmapUtil.saveImageToGallery(this@IntegralActivity, it)
                            }
                        },
                        onRefreshClick = { updateQRPaymentUI() }
                    )
                } else {
                    // The button itself places no order. The login manager runs with
                    // appPayLoginCallback, and that callback's onSuccess calls payForOrder.
                    Button(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(52.dp),
                        elevation = ButtonDefaults.elevation(defaultElevation = 3.dp),
                        shape = RoundedCornerShape(26.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = MaterialTheme.colors.primary,
                            contentColor = MaterialTheme.colors.onPrimary
                        ),
                        onClick = {
                            AGLoginManager.with(this@IntegralActivity)
                                .callback(appPayLoginCallback)
                                .execute()
                        }
                    ) {
                        // For the preset 15000 the label ends with the currency prefix and 15.00,
                        // formatted with %.2f from 15000 / 1000.0.
                        val priceYuan = effectivePrice
                        Text(
                            text = stringResource(R.string.recharge) + " " + effectiveIntegral + " " +
                                stringResource(R.string.integral) + " (\uffe5" +
                                String.format("%.2f", priceYuan) + ")",
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // When the box is unchecked, the in-app path asks for agreement in a dialog
                // instead of refusing.
                TermsAgreementRow(
                    agreed = agreeTerms,
                    onAgreeChange = { agreeTermsState.value = it },
                    onTermsClick = {
                        AGWebPageUtils.openVipTerms(this@IntegralActivity)
                    }
                )
                Spacer(modifier = Modifier.height(24.dp))
            }
        }

        // The dialog is composed outside the Scaffold and rendered as its own window over the
        // screen.
        if (showCustomDialog) {
            CustomIntegralDialog(
                onDismiss = { showCustomDialog = false },
                onConfirm = { enteredAmount ->
                    showCustomDialog = false
                    currentCustomIntegralState.value = Math.round(enteredAmount * 1000)
                    if (paymentModeState.value == "qr") {
                        updateQRPaymentUI()
                    }
                }
            )
        }
    }


    // ========== Compose 子组件 ==========

    @Composable
    private fun UserIntegralCard(
        userInfo: AGV2UserInfo?,
        totalPoints: Long,
        onAvatarClick: () -> Unit,
        onLoginClick: () -> Unit
    ) {
        // When userInfo is null the card shows a login button and no points. Otherwise it shows
        // the nickname and totalPoints.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The app icon is fetched once per composition and is used whenever the avatar URL
                // is null or empty.
                val appIcon = remember { AppIconUtils.getAppIcon(this@IntegralActivity) }
                // Both branches call rememberAsyncImagePainter, so the image source changes with
                // the data passed in. A non-empty avatar is loaded with crossfade.
                val painter = if (!userInfo?.avatar.isNullOrEmpty()) {
                    rememberAsyncImagePainter(
                        ImageRequest.Builder(LocalContext.current)
                            .data(userInfo?.avatar)
                            .crossfade(true)
                            .build()
                    )
                } else {
                    rememberAsyncImagePainter(appIcon)
                }
                // The avatar is cropped into a 54dp circle with a half-transparent primary border.
                // Tapping it goes to navigateAbout, which does nothing while logged out.
                Image(
                    painter = painter,
                    contentDescription = "Avatar",
                    modifier = Modifier
                        .size(54.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, MaterialTheme.colors.primary.copy(alpha = 0.5f), CircleShape)
                        .clickable { onAvatarClick() },
                    contentScale = ContentScale.Crop
                )
                Spacer(modifier = Modifier.width(14.dp))
                Column(modifier = Modifier.weight(1f)) {
                    // The points line is shown only with a user object. totalPoints may still hold
                    // a value from an earlier login, because nothing here resets it.
                    if (userInfo != null) {
                        val nickname = userInfo.nickname
                        // An empty nickname is replaced by the default nickname string, so the
                        // name line is never blank.
                        val displayName = if (nickname.isEmpty()) {
                            stringResource(R.string.nick_name_default)
                        } else {
                            nickname
                        }
                        Text(
                            text = displayName,
                            color = MaterialTheme.colors.onSurface,
                            fontSize = 17.sp,
                            fontWeight = FontWeight.Bold
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(
                                text = stringResource(R.string.integral_current) + ": ",
                                color = MaterialTheme.colors.onSurface.copy(alpha = 0.7f),
                                fontSize = 13.sp
                            )
                            // The same accent helper is used across all cards. It gets the primary
                            // colour and whether the theme is dark, so the points text follows the
                            // theme.
                            val accentColor = getAccessibleAccentColor(
                                MaterialTheme.colors.primary,
                                !MaterialTheme.colors.isLight
                            )
                            Text(
                                text = totalPoints.toString(),
                                color = accentColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    } else {
                        val accentColor = getAccessibleAccentColor(
                            MaterialTheme.colors.primary,
                            !MaterialTheme.colors.isLight
                        )
                        // A filled Button is given outlinedButtonColors and a border in the accent
                        // colour, so it looks like an outlined pill.
                        Button(
                            onClick = onLoginClick,
                            shape = RoundedCornerShape(20.dp),
                            border = BorderStroke(1.dp, accentColor),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = accentColor),
                            contentPadding = PaddingValues(horizontal = 14.dp, vertical = 6.dp)
                        ) {
                            Text(text = stringResource(R.string.please_login_first), fontSize = 13.sp)
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun IntegralActionEntries(
        onGiftClick: () -> Unit,
        onExchangeVipClick: () -> Unit,
        onVipClick: () -> Unit,
        onAIClick: () -> Unit,
        onWithdrawClick: () -> Unit
    ) {
        // This card only lists navigation targets and holds no state of its own.
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Column(modifier = Modifier.padding(14.dp)) {
                Text(
                    text = stringResource(R.string.what_are_the_uses_of_integral),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(10.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround
                ) {
                    // When UmUtils.isYYB() is true, the gift and withdraw chips are left out. The
                    // AI chip depends on AnGuo.isShowAi(). The row therefore holds two to five
                    // chips spaced with SpaceAround.
                    if (!UmUtils.isYYB()) {
                        ActionChip(stringResource(R.string.exchange_gifts), onGiftClick)
                    }
                    ActionChip(stringResource(R.string.integral_exchange_member), onExchangeVipClick)
                    ActionChip(stringResource(R.string.vip), onVipClick)
                    if (AnGuo.isShowAi()) {
                        ActionChip("AI", onAIClick)
                    }
                    if (!UmUtils.isYYB()) {
                        ActionChip(stringResource(R.string.withdraw), onWithdrawClick)
                    }
                }
            }
        }
    }

    @Composable
    private fun ActionChip(text: String, onClick: () -> Unit) {
        // The chip tint is stronger in a dark theme (alpha 0.22) than in a light one (0.12).
        // PackageCard uses the same values for its selected state.
        val isLight = MaterialTheme.colors.isLight
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, !isLight)
        Surface(
            modifier = Modifier.clickable { onClick() },
            shape = RoundedCornerShape(12.dp),
            color = MaterialTheme.colors.primary.copy(alpha = if (!isLight) 0.22f else 0.12f),
            border = BorderStroke(1.dp, accentColor.copy(alpha = 0.35f))
        ) {
            Text(
                text = text,
                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                color = accentColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }

    @Composable
    private fun IntegralPackageSelector(
        selected: Long,
        customValue: Long?,
        onSelect: (Long) -> Unit,
        onCustomClick: () -> Unit
    ) {
        // Each price equals points / 1000, matching the formula used elsewhere. These prices are
        // only displayed; payForOrder computes the charged price again from the points.
        val packages = listOf(
            1000L to 1.0,
            5000L to 5.0,
            15000L to 15.0,
            50000L to 50.0
        )
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.integral_tips),
                    color = MaterialTheme.colors.onSurface.copy(alpha = 0.75f),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium
                )
                val accentColor = getAccessibleAccentColor(
                    MaterialTheme.colors.primary,
                    !MaterialTheme.colors.isLight
                )
                // Once a custom amount is set, the label is formatted from the title, the points
                // and the yuan as Double.toString. For example, 12500 gives "12.5" and 1000 gives
                // "1.0".
                val customLabel = if (customValue != null) {
                    stringResource(
                        R.string.integral_custom_selected_format,
                        stringResource(R.string.integral_custom_title),
                        customValue,
                        (customValue / 1000.0).toString()
                    )
                } else {
                    stringResource(R.string.integral_custom_entry_btn)
                }
                Text(
                    text = customLabel,
                    modifier = Modifier.clickable { onCustomClick() },
                    color = accentColor,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                // isSelected also needs customValue to be null, so no preset card is highlighted
                // while a custom amount is in use.
                PackageCard(
                    modifier = Modifier.weight(1f),
                    integral = packages[0].first,
                    price = packages[0].second,
                    isSelected = customValue == null && selected == packages[0].first,
                    onClick = { onSelect(packages[0].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    integral = packages[1].first,
                    price = packages[1].second,
                    isSelected = customValue == null && selected == packages[1].first,
                    onClick = { onSelect(packages[1].first) }
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            Row(modifier = Modifier.fillMaxWidth()) {
                PackageCard(
                    modifier = Modifier.weight(1f),
                    integral = packages[2].first,
                    price = packages[2].second,
                    isSelected = customValue == null && selected == packages[2].first,
                    onClick = { onSelect(packages[2].first) }
                )
                Spacer(modifier = Modifier.width(10.dp))
                PackageCard(
                    modifier = Modifier.weight(1f),
                    integral = packages[3].first,
                    price = packages[3].second,
                    isSelected = customValue == null && selected == packages[3].first,
                    onClick = { onSelect(packages[3].first) }
                )
            }
        }
    }

    @Composable
    private fun PackageCard(
        modifier: Modifier = Modifier,
        integral: Long,
        price: Double,
        isSelected: Boolean,
        onClick: () -> Unit
    ) {
        val isLight = MaterialTheme.colors.isLight
        val accentColor = getAccessibleAccentColor(MaterialTheme.colors.primary, !isLight)
        // A selected card gets the same tint as ActionChip, an accent border 2dp wide and 2dp
        // elevation. Unselected cards use the surface colour, a faint 1dp border and no elevation.
        val backgroundColor = if (isSelected) {
            MaterialTheme.colors.primary.copy(alpha = if (!isLight) 0.22f else 0.12f)
        } else {
            MaterialTheme.colors.surface
        }
        val borderColor = if (isSelected) {
            accentColor
        } else {
            MaterialTheme.colors.onSurface.copy(alpha = 0.08f)
        }
        Card(
            modifier = modifier
                .height(84.dp)
                .clickable { onClick() },
            shape = RoundedCornerShape(14.dp),
            backgroundColor = backgroundColor,
            border = BorderStroke(if (isSelected) 2.dp else 1.dp, borderColor),
            elevation = if (isSelected) 2.dp else 0.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(10.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = "$integral " + stringResource(R.string.integral),
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 15.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
                Spacer(modifier = Modifier.height(4.dp))
                // The price is formatted to two decimals, so 1.0 shows as 1.00 and 50.0 as 50.00.
                Text(
                    text = "\uffe5" + String.format("%.2f", price),
                    color = if (isSelected) accentColor else MaterialTheme.colors.onSurface,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }

    @Composable
    private fun PaymentModeSelector(
        selectedMode: String,
        onModeChange: (String) -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(14.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(6.dp)
            ) {
                // Any mode other than "app" highlights the QR button, so the two buttons are
                // always opposite.
                val isAppMode = selectedMode == "app"
                Button(
                    onClick = { onModeChange("app") },
                    modifier = Modifier.weight(1f),
                    elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if (isAppMode) MaterialTheme.colors.primary else Color.Transparent,
                        contentColor = if (isAppMode) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                    )
                ) {
                    Text(
                        text = stringResource(R.string.app_pay),
                        fontSize = 14.sp,
                        fontWeight = if (isAppMode) FontWeight.Bold else FontWeight.Normal
                    )
                }
                Button(
                    onClick = { onModeChange("qr") },
                    modifier = Modifier.weight(1f),
                    elevation = ButtonDefaults.elevation(0.dp, 0.dp, 0.dp),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = if (!isAppMode) MaterialTheme.colors.primary else Color.Transparent,
                        contentColor = if (!isAppMode) MaterialTheme.colors.onPrimary else MaterialTheme.colors.onSurface
                    )
                ) {
                    Text(
                        text = stringResource(R.string.qr_code_pay),
                        fontSize = 14.sp,
                        fontWeight = if (!isAppMode) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }

    @Composable
    private fun PaymentChannelSelector(
        payType: Int,
        aliPayEnabled: Boolean,
        wechatPayEnabled: Boolean,
        onPayTypeChange: (Int) -> Unit
    ) {
        // Each visible card has weight 1f, so a single enabled channel fills the whole row.
        Row(modifier = Modifier.fillMaxWidth()) {
            if (aliPayEnabled) {
                ChannelCard(
                    modifier = Modifier.weight(1f),
                    name = stringResource(R.string.alipay),
                    iconRes = R.mipmap.alipay,
                    isSelected = payType == 1,
                    onClick = { onPayTypeChange(1) }
                )
            }
            // The gap is added only between two cards, never before or after a single one.
            if (aliPayEnabled && wechatPayEnabled) {
                Spacer(modifier = Modifier.width(10.dp))
            }
            if (wechatPayEnabled) {
                ChannelCard(
                    modifier = Modifier.weight(1f),
                    name = stringResource(R.string.wechat),
                    iconRes = R.mipmap.wechat,
                    isSelected = payType == 2,
                    onClick = { onPayTypeChange(2) }
                )
            }
        }
    }

    @Composable
    private fun ChannelCard(
        modifier: Modifier = Modifier,
        name: String,
        iconRes: Int,
        isSelected: Boolean,
        onClick: () -> Unit
    ) {
        Card(
            modifier = modifier
                .height(52.dp)
                .clickable { onClick() },
            shape = RoundedCornerShape(12.dp),
            backgroundColor = if (isSelected) {
                // The selected tint here is a fixed 0.08 alpha of primary with a primary border.
                // It does not use the theme-dependent accent helper of PackageCard.
                MaterialTheme.colors.primary.copy(alpha = 0.08f)
            } else {
                MaterialTheme.colors.surface
            },
            border = BorderStroke(
                if (isSelected) 1.5.dp else 1.dp,
                if (isSelected) MaterialTheme.colors.primary else MaterialTheme.colors.onSurface.copy(alpha = 0.1f)
            ),
            elevation = 0.dp
        ) {
            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 14.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = name,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = name,
                    color = MaterialTheme.colors.onSurface,
                    fontSize = 14.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
                )
            }
        }
    }

    @Composable
    private fun QRCodePaymentSection(
        isLoggedIn: Boolean,
        qrBitmap: Bitmap?,
        payType: Int,
        onLoginClick: () -> Unit,
        onSaveClick: () -> Unit,
        onRefreshClick: () -> Unit
    ) {
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            backgroundColor = MaterialTheme.colors.surface,
            elevation = 1.dp
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The checks run in a fixed order: no user shows the login prompt, a user with a
                // bitmap shows the code, and a user without a bitmap shows a spinner. A user is
                // never shown the spinner in place of the login prompt.
                if (!isLoggedIn) {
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
                        Text(text = stringResource(R.string.please_login_first))
                    }
                } else if (qrBitmap != null) {
                    // The bitmap is drawn at 200dp whatever its pixel size, with lightly rounded
                    // corners.
                    Image(
                        bitmap = qrBitmap.asImageBitmap(),
                        contentDescription = "Payment QR Code",
                        modifier = Modifier
                            .size(200.dp)
                            .clip(RoundedCornerShape(8.dp))
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    // A pay type of 1 shows the Alipay tip; any other value shows the WeChat tip.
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
                            onClick = onSaveClick,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp)
                        ) {
                            Text(text = stringResource(R.string.save))
                        }
                        Spacer(modifier = Modifier.width(12.dp))
                        // Refresh asks updateQRPaymentUI for a new order with the current selection.
                        Button(
                            onClick = onRefreshClick,
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                        ) {
                            Text(text = stringResource(R.string.refresh))
                        }
                    }
                } else {
                    // The spinner stays until showAndRefreshQRCodePay stores a bitmap. An order
                    // error only shows a toast and does not change this state.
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

    // 协议同意
    @Composable
    private fun TermsAgreementRow(
        agreed: Boolean,
        onAgreeChange: (Boolean) -> Unit,
        onTermsClick: () -> Unit
    ) {
        // On Google builds nothing is drawn. agreeTermsState already starts true there, so no
        // payment path asks for agreement.
        if (UmUtils.isGoogle()) return
        val accentColor = getAccessibleAccentColor(
            MaterialTheme.colors.primary,
            !MaterialTheme.colors.isLight
        )
        // The checked box is filled with primary, so the checkmark takes a colour chosen to
        // contrast with primary.
        val checkmarkColor = getContrastingTextColor(MaterialTheme.colors.primary)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Checkbox(
                checked = agreed,
                onCheckedChange = onAgreeChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colors.primary,
                    checkmarkColor = checkmarkColor
                )
            )
            Spacer(modifier = Modifier.width(4.dp))
            Text(
                text = stringResource(R.string.agree_to_terms_of_use),
                modifier = Modifier.clickable { onTermsClick() },
                color = accentColor,
                fontSize = 12.sp
            )
        }
    }

    @Composable
    private fun CustomIntegralDialog(
        onDismiss: () -> Unit,
        onConfirm: (Double) -> Unit
    ) {
        // The text is remembered inside the dialog, which leaves composition on dismiss. Each
        // opening therefore starts with an empty field.
        var amountText by remember { mutableStateOf("") }
        // Empty or unparsable text counts as 0.0, so the preview shows 0 and confirming shows the
        // invalid-amount toast.
        val amount = amountText.toDoubleOrNull() ?: 0.0
        // 1 元 = 1000 积分
        val previewIntegral = Math.round(1000.0 * amount)
        Dialog(onDismissRequest = onDismiss) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                backgroundColor = MaterialTheme.colors.surface
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                ) {
                    Text(
                        text = stringResource(R.string.integral_custom_title),
                        color = MaterialTheme.colors.onSurface,
                        fontSize = 17.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    AGPrivacySafeTextFieldContainer(
                        stringResource(R.string.integral_custom_money_hint),
                        Modifier.fillMaxWidth(),
                        amountText
                    ) {
                        OutlinedTextField(
                            value = amountText,
                            onValueChange = { amountText = it },
                            modifier = Modifier.fillMaxWidth(),
                            placeholder = { Text(text = stringResource(R.string.integral_custom_money_hint)) },
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true,
                            colors = TextFieldDefaults.outlinedTextFieldColors(
                                cursorColor = MaterialTheme.colors.primary,
                                focusedBorderColor = MaterialTheme.colors.primary
                            )
                        )
                    }
                    Spacer(modifier = Modifier.height(10.dp))
                    Text(
                        text = stringResource(R.string.integral_custom_calc_preview) + " " + previewIntegral + " " +
                            stringResource(R.string.integral),
                        color = if (previewIntegral >= 1000L) {
                            MaterialTheme.colors.primary
                        } else {
                            MaterialTheme.colors.onSurface.copy(alpha = 0.5f)
                        },
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                    Spacer(modifier = Modifier.height(20.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.End
                    ) {
                        TextButton(onClick = onDismiss) {
                            Text(text = stringResource(android.R.string.cancel))
                        }
                        Spacer(modifier = Modifier.width(8.dp))
                        // Confirm checks run in order: 0 or less (including empty, non-numeric or
                        // negative input) shows the invalid toast; under 1000 points, such as 0.5
                        // giving 500, shows the minimum-amount toast; anything else passes the raw
                        // yuan amount to onConfirm.
                        Button(
                            onClick = {
                                if (amount <= 0.0) {
                                    Toaster.i(R.string.integral_custom_money_invalid)
                                } else if (previewIntegral < 1000L) {
                                    Toaster.i(R.string.integral_custom_min_money_limit)
                                } else {
                                    onConfirm(amount)
                                }
                            },
                            shape = RoundedCornerShape(12.dp),
                            colors = ButtonDefaults.buttonColors(backgroundColor = MaterialTheme.colors.primary)
                        ) {
                            Text(text = stringResource(android.R.string.ok))
                        }
                    }
                }
            }
        }
    }

    // ========== Activity 逻辑 ==========

    override val actionBarAndStatusBar: ActionBarAndStatusBar get() =
        ActionBarAndStatusBar.NoActionBar

    /**
     * The pay type has to be set before setContent so the first frame highlights the right
     * channel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val aliPayAppID = AGPayUtils.getAliPayAppId()
        val weChatAppId = AGPayUtils.getWeChatAppId()
        // WeChat (2) is chosen only when Alipay has no app id and WeChat has one. Both set, or
        // neither set, gives Alipay (1).
        if (aliPayAppID.isEmpty() && weChatAppId.isNotEmpty()) {
            payTypeState.value = 2
        } else {
            payTypeState.value = 1
        }

        // The loading indicator shown here is dismissed by applyAdminParams or showNetworkError,
        // whichever the view model calls.
        initNetWorkData()
        setContent {
            AGThemeCompose {
                IntegralScreen()
            }
        }
    }

    /**
     * This runs after onCreate and again each time the user returns from login, payment or the
     * other pages opened from this screen.
     */
    override fun onResume() {
        super.onResume()
        // User info is requested on every resume. The screen observes userLiveData, and the QR
        // helpers read its latest value.
        mAGUserViewModel.getUserInfo()
        // Points are fetched only when logged in. Otherwise totalPointsState keeps its last value.
        if (AGV2UserUtils.isLogin()) {
            initTotalFraction()
        }
        // The first resume is skipped because isRunOnResume is still true. Later resumes in QR
        // mode re-run updateQRPaymentUI, which places a new order when a user is present.
        if (!isRunOnResume && paymentModeState.value == "qr") {
            updateQRPaymentUI()
        }
        isRunOnResume = false
    }

    private fun initNetWorkData() {
        showLoading()
        // The success callback stores the admin parameters, and the failure callback shows the
        // message. Both dismiss the loading indicator.
        mAGViewModel.getNetWorkParams(::applyAdminParams, ::showNetworkError)
    }

    private fun initTotalFraction() {
        // No loading indicator is shown for this request, so the error path only shows a toast.
        mAGIntegralViewModel.integralRank(::applyTotalPoints, ::showErrorToast)
    }

    /**
     * This passes the stored custom amount. When that is null, payForOrder falls back to the
     * preset.
     */
    private fun onCommitClick() {
        payForOrder(currentCustomIntegralState.value)
    }

    private fun showLoginForPay() {
        // This goes through the same callback as the in-app pay button, so a successful login
        // leads straight into payForOrder.
        AGLoginManager.with(this).callback(appPayLoginCallback).execute()
    }

    private fun navigateAbout() {
        // While logged out the avatar tap does nothing.
        if (AGV2UserUtils.isLogin()) {
            AGSettingPageUtils.openAbout(this)
        }
    }

    /**
     * This is the single place where orders are created. It resolves the point amount, checks it,
     * asks for terms agreement in app mode, then sends the order request. QR mode skips the
     * agreement check here and asks in showAndRefreshQRCodePay once the order exists.
     */
    private fun payForOrder(customIntegral: Long? = null) {
        // Callers pass the stored custom value itself, so storing it again changes nothing. A
        // different non-null value would replace the custom amount shown on screen.
        if (customIntegral != null) {
            currentCustomIntegralState.value = customIntegral
        }
        val mAppName = DeviceUtils.getAppName(this)
        // Resolution order is the argument, then the stored custom amount, then the preset. The
        // preset is always set, so integral is never null.
        val integral = customIntegral ?: currentCustomIntegralState.value ?: selectedPresetIntegralState.value
        // Presets and dialog amounts are all at least 1000. This guard catches any zero or
        // negative value that arrives by another route.
        if (integral <= 0) {
            Toaster.i(R.string.integral_invalid)
            return
        }
        // For example, 12500 points gives 12.5 and 5000 gives 5.0.
        val price = integral / 1000.0
        // The subject joins the recharge text, the number and the points text without spaces,
        // unlike the button label.
        val subject = "${getString(R.string.recharge)}${integral}${getString(R.string.integral)}"
        val currentPaymentMode = paymentModeState.value
        val currentPayType = payTypeState.value
        // Any pay type other than 1 sends the WeChat app id.
        val appId = if (currentPayType == 1) AGPayUtils.getAliPayAppId() else AGPayUtils.getWeChatAppId()

        // This check is read from paymentModeState directly and applies only to in-app payment.
        if (paymentModeState.value == "app" && !agreeTermsState.value) {
            // The message is formatted with the points and their yuan value. The dialog has no
            // decline action here, so declining only closes it.
            AGDialogPack.showYesOrNoDialog(
                this,
                R.drawable.icon_sigh,
                title = getString(R.string.dialog_pay_integral_title),
                content = String.format(getString(R.string.dialog_pay_integral_desc), integral, (integral / 1000.0)),
                positiveText = getString(R.string.dialog_pay_agree_button),
                onYesButtonClick = { agreeAndPay(customIntegral) }
            )
            return
        }
        // The loading indicator is dismissed by onOrderCreated on success or by showOrderError on
        // failure.
        showLoading()
        // The pay type goes as "1" or "2", and the current mode string goes with the order.
        // Integral and the pay type are captured now and handed to onOrderCreated.
        mAGIntegralViewModel.createIntegralOrder(
            mAppName, integral, currentPayType.toString(), appId, price, subject, currentPaymentMode,
            onSuccess = { courseSkuCodeDetail ->
                if (currentPaymentMode == "qr" && paymentModeState.value != "qr") {
                    dismissLoading()
                } else {
                    onOrderCreated(integral, currentPayType, courseSkuCodeDetail)
                }
            },
            onError = ::showOrderError
        )
    }

    /**
     * The flag is set before the call so the repeated payForOrder does not show the dialog again.
     */
    private fun agreeAndPay(customIntegral: Long?) {
        agreeTermsState.value = true
        payForOrder(customIntegral)
    }

    /**
     * The pay type comes from the time of the request, but the mode is read again when the
     * callback arrives. The branch therefore follows whatever mode the screen shows at that
     * moment.
     */
    private fun onOrderCreated(integral: Long, payType: Int, courseSkuCodeDetail: CourseSkuCodeDetail) {
        dismissLoading()
        if (paymentModeState.value == "qr") {
            showAndRefreshQRCodePay(courseSkuCodeDetail, integral)
        } else {
            AGPayUtils.pay(this, courseSkuCodeDetail, payType, mAGUserViewModel)
        }
    }

    /**
     * The flag is set first so the repeated call goes past the agreement check.
     */
    private fun agreeAndShowQRCodePay(courseSkuCodeDetail: CourseSkuCodeDetail, integral: Long) {
        agreeTermsState.value = true
        showAndRefreshQRCodePay(courseSkuCodeDetail, integral)
    }

    /**
     * It returns at once outside QR mode, so a late order result never puts a QR code on screen
     * after the user has switched to app mode.
     */
    private fun showAndRefreshQRCodePay(courseSkuCodeDetail: CourseSkuCodeDetail, integral: Long) {
        if (paymentModeState.value != "qr") return
        // In QR mode the order is already created when this dialog appears. Declining closes the
        // whole activity, and accepting generates the code through agreeAndShowQRCodePay.
        if (!agreeTermsState.value) {
            AGDialogPack.showYesOrNoDialog(
                this,
                R.drawable.icon_sigh,
                title = getString(R.string.dialog_pay_integral_title),
                content = String.format(getString(R.string.dialog_pay_integral_desc), integral, (integral / 1000.0)),
                positiveText = getString(R.string.dialog_pay_agree_button),
                onYesButtonClick = { agreeAndShowQRCodePay(courseSkuCodeDetail, integral) },
                onNoButtonClick = { finishActivity() }
            )
            return
        }
        // The QR code is made from the order's courseSkuCode on the calling thread, between
        // showLoading and dismissLoading. Storing the bitmap recomposes the QR section.
        showLoading()
        val qrBitmap = QRCodeUtils.generateQRCode(courseSkuCodeDetail.courseSkuCode)
        qrBitmapState.value = qrBitmap
        dismissLoading()
    }

    /**
     * This is used after amount or channel changes. Outside QR mode, or without a user, it does
     * nothing and leaves the current bitmap as it is.
     */
    private fun updateQRCodeIfNeeded() {
        if (paymentModeState.value == "qr") {
            val userInfo = mAGUserViewModel.userLiveData.value
            if (AGV2UserUtils.isLogin() || userInfo != null) {
                payForOrder(currentCustomIntegralState.value)
            }
        }
    }

    /**
     * This is used when entering QR mode, after a custom amount and on later resumes. Unlike
     * updateQRCodeIfNeeded it does not check the mode, and with no user it clears the bitmap so
     * the login prompt shows.
     */
    private fun updateQRPaymentUI() {
        val userInfo = mAGUserViewModel.userLiveData.value
        if (AGV2UserUtils.isLogin() || userInfo != null) {
            payForOrder(currentCustomIntegralState.value)
        } else {
            qrBitmapState.value = null
        }
    }

    /**
     * This ends the loading indicator started by payForOrder. The QR bitmap is not touched, so a
     * spinner or an older code stays visible.
     */
    private fun showOrderError(it: String) {
        dismissLoading()
        Toaster.k(it)
    }

    /**
     * This ends the loading indicator started by initNetWorkData.
     */
    private fun showNetworkError(it: String) {
        dismissLoading()
        Toaster.k(it)
    }

    /**
     * The points request shows no loading indicator, so there is nothing to dismiss here.
     */
    private fun showErrorToast(it: String) {
        Toaster.k(it)
    }

    private fun applyTotalPoints(it: IntegralTotal) {
        // This write recomposes the user card with the new point total.
        totalPointsState.value = it.total_fraction
    }

    private fun applyAdminParams(it: AdminParams) {
        // The loading indicator is dismissed before the admin parameters are stored through
        // AnGuoParams.setParams.
        dismissLoading()
        AnGuoParams.setParams(it)
    }

    private fun finishActivity() {
        // Declining the QR agreement dialog leads here, which closes the screen.
        finish()
    }
}
