/*
 * Builds the Compose login screen: a close button, a card with the app's icon, name and slogan, a
 * column of login options, and a privacy checkbox at the bottom. On first composition a coroutine
 * turns on three visibility flags in sequence, so the column, then the card, then the buttons
 * animate in. The `isAgreed` state is shared by the checkbox, the agreement bottom dialog and the
 * click handlers. Every third-party login path (one-key, WeChat, QQ, scan) checks it first; if it
 * is false, the path defers to `AGBottomDialogUtils.showAgreeAndLogin`. Each path ends in a helper
 * or in `model.loginOrGetInfo`, whose success callback calls the caller's `onLoginSuccess`.
 */
package com.norbelia.total.ui.compose

import android.graphics.drawable.Drawable
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.rememberAsyncImagePainter
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.ui.WECHAT_BG_COLOR
import com.norbelia.total.ui.compose.components.AGOneKeyLoginButton
import com.norbelia.total.ui.compose.components.AGTestLoginCard
import com.norbelia.total.utils.AGBottomDialogUtils
import com.norbelia.total.utils.AGLoginTestHelper
import com.norbelia.total.utils.AGLoginUtils
import com.norbelia.total.utils.AGScanUtils
import com.norbelia.total.utils.AnGuoParams
import com.norbelia.total.utils.AppIconUtils
import com.norbelia.total.utils.AppUtils
import com.norbelia.total.utils.LL
import com.norbelia.total.utils.QQLoginUtils
import com.norbelia.total.viewmodel.AGThirtyViewModel
import unnamed.PrivacyPolicyCheckbox
import com.hjq.toast.Toaster
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Log tag used by the QQ listener's `onCancel`, `onComplete`, `onError` and `onWarning` callbacks
 * below.
 */
private const val TAG = "AGLoginScreen"



/**
 * Hosts the whole login UI inside `activity`, which is used for finishing, dialogs, loading
 * overlays and every login call. `model` supplies the one-key support flag and performs the server
 * login for QQ and one-key tokens. `onLoginSuccess` is passed down to every login path and is only
 * called from their success callbacks; closing the screen never calls it.
 */
@Composable
fun AGLoginScreen(
    model: AGThirtyViewModel,
    modifier: Modifier = Modifier,
    activity: AGBaseActivity,
    onLoginSuccess: () -> Unit,
) {
    // These three flags stage the entrance animation and start false, so the first frame shows
    // nothing. They are remembered, so recompositions do not reset them and replay the animation.
    var isVisible = remember { mutableStateOf(false) }
    var isLogoVisible = remember { mutableStateOf(false) }
    var isButtonsVisible = remember { mutableStateOf(false) }

    // 控制加载动画显示状态
    LaunchedEffect(key1 = true) {
        // 创建渐进式加载效果
        isVisible.value = true
        // Because `key1` is the constant `true`, this effect runs once while the screen stays
        // composed. The column shows at 0 ms, the logo card at 300 ms and the buttons at 500 ms,
        // since the two delays add up.
        delay(300)
        isLogoVisible.value = true
        delay(200)
        isButtonsVisible.value = true
    }

    // Holds whether the user accepted the privacy terms. `PrivacyPolicyCheckbox` binds to it, and
    // it is passed to `showAgreeAndLogin`. The phone/email button is the only login path that does
    // not read it.
    val isAgreed = remember { mutableStateOf(false) }

    // Fades from the opaque surface colour at the top to the same colour at 95% alpha at the
    // bottom. It is rebuilt on recomposition, so it follows theme changes.
    val backgroundGradient = Brush.verticalGradient(
        colors = listOf(
            MaterialTheme.colorScheme.surface,
            MaterialTheme.colorScheme.surface.copy(alpha = 0.95f)
        )
    )

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(brush = backgroundGradient)
    ) {
        // `BoxWithConstraints` is used so that `maxHeight` reflects the space left after the
        // system-bar insets. That height is the minimum height of the scrolling column below.
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .statusBarsPadding()
                .navigationBarsPadding()
        ) {
            // `screenHeight` and `bottomHeight` are the same value. For example, with 780 dp
            // available, the column is at least 780 dp tall.
            val screenHeight = maxHeight

            // 整列可滚动，最小高度为可用高度
            val scrollState = rememberScrollState()
            val bottomHeight = screenHeight

            // Slides the column up from half its own height below its final position. For example,
            // a 780 dp column starts 390 dp lower while fading in. The low-stiffness spring makes
            // the settle slow and soft.
            AnimatedVisibility(
                visible = isVisible.value,
                enter = fadeIn() + slideInVertically(
                    animationSpec = spring(
                        stiffness = Spring.StiffnessLow
                    ),
                    initialOffsetY = { it / 2 }
                ),
                exit = fadeOut()
            ) {
                // The minimum height plus `SpaceBetween` spreads any spare height between the top
                // group, the button area and the checkbox, which keeps the checkbox near the
                // bottom on tall screens. When content exceeds the height, `verticalScroll` lets
                // the user reach the checkbox instead.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = bottomHeight)
                        .verticalScroll(scrollState)
                        .padding(horizontal = 20.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.SpaceBetween,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 顶部：关闭按钮和品牌卡片
                    Column(
                        modifier = Modifier
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 关闭按钮
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 4.dp, vertical = 2.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Closes the activity directly, with no login and no callback. The
                            // shadow is applied before the circular background, so it is drawn
                            // behind the button.
                            IconButton(
                                onClick = { activity.finish() },
                                modifier = Modifier
                                    .size(38.dp)
                                    .shadow(2.dp, CircleShape)
                                    .background(
                                        color = MaterialTheme.colorScheme.surface,
                                        shape = CircleShape
                                    )
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Close,
                                    contentDescription = null
                                )
                            }
                        }

                        // Keeps a 2 dp gap between the close button row and the brand card, which
                        // has its own entrance animation.
                        androidx.compose.foundation.layout.Spacer(
                            modifier = Modifier.height(2.dp)
                        )

                        // 品牌展示卡片
                        AnimatedVisibility(
                            visible = isLogoVisible.value,
                            enter = fadeIn() + slideInVertically(
                                animationSpec = spring(
                                    stiffness = Spring.StiffnessLow
                                ),
                                initialOffsetY = { -it / 2 }
                            )
                        ) {
                            // The brand card slides down from half its height above, the opposite
                            // direction from the outer column (`-it / 2`). It appears 300 ms after
                            // the column starts.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 8.dp, vertical = 4.dp),
                                shape = RoundedCornerShape(20.dp),
                                backgroundColor = MaterialTheme.colorScheme.surface,
                                elevation = 3.dp
                            ) {
                                Column(
                                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally,
                                    verticalArrangement = Arrangement.Center
                                ) {
                                    // The app name is read on every recomposition of the card. The
                                    // icon lookup is remembered per `activity`, so it runs once
                                    // unless the activity instance changes.
                                    val appName = AppUtils.getAppName(activity)
                                    val bitmap: Drawable? = remember(activity) { AppIconUtils.getAppIcon(activity) }
                                    // Coil's async painter receives either the `Drawable` from
                                    // `AppIconUtils` or, when that is null, the resource id
                                    // `R.mipmap.app`. This means a failed icon lookup still shows
                                    // an image. Clip and shadow use the same 18 dp radius, so the
                                    // shadow follows the rounded icon.
                                    Image(
                                        painter = rememberAsyncImagePainter(bitmap ?: R.mipmap.app),
                                        contentDescription = appName,
                                        modifier = Modifier
                                            .size(76.dp)
                                            .clip(RoundedCornerShape(18.dp))
                                            .shadow(6.dp, RoundedCornerShape(18.dp))
                                    )
                                    Spacer(modifier = Modifier.height(10.dp))
                                    Text(
                                        text = appName,
                                        color = MaterialTheme.colorScheme.onSurface,
                                        fontSize = 22.sp,
                                        fontWeight = FontWeight.Bold
                                    )
                                    // The slogan comes from network parameters loaded elsewhere.
                                    // If those parameters or their `app_desc` are null, or the
                                    // text is empty, both the spacer and the slogan text are left
                                    // out.
                                    val slogan = AnGuoParams.netWorkParams?.app_desc ?: ""
                                    if (slogan.isNotEmpty()) {
                                        Spacer(modifier = Modifier.height(6.dp))
                                        Text(
                                            text = slogan,
                                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                                            fontSize = 14.sp,
                                            fontWeight = FontWeight.Medium
                                        )
                                    }
                                }
                            }
                        }
                    }

                    Spacer(modifier = Modifier.height(6.dp))

                    // 操作按钮区
                    AnimatedVisibility(
                        visible = isButtonsVisible.value,
                        enter = fadeIn() + slideInVertically(
                            animationSpec = spring(
                                stiffness = Spring.StiffnessLow
                            ),
                            initialOffsetY = { it / 3 }
                        )
                    ) {
                        // These support checks are remembered inside the animated content, so they
                        // run once, when the buttons first enter composition 500 ms in. Later
                        // changes in support are not picked up until this content leaves and
                        // re-enters composition.
                        val supportsWechat = remember { AGLoginUtils.isSupportWechatLogin() }
                        val supportsQq = remember { AGLoginUtils.isSupportQQLogin() }
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 8.dp, vertical = 4.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // 测试环境中显示直接登录按钮
                            if (AGLoginTestHelper.isTestEnvironment()) {
                                // The test card appears only when `AGLoginTestHelper` reports a
                                // test environment. Both of its actions log in directly through
                                // the helper, with no agreement check: one uses a fixed phone
                                // string, the other a number from `generateRandomPhone`.
                                AGTestLoginCard(
                                    onVipLogin = {
                                        AGLoginTestHelper.directLogin(
                                            activity = activity,
                                            phone = "13000000000",
                                            onSuccess = onLoginSuccess
                                        )
                                    },
                                    onNormalLogin = {
                                        AGLoginTestHelper.directLogin(
                                            activity = activity,
                                            phone = AGLoginTestHelper.generateRandomPhone(),
                                            onSuccess = onLoginSuccess
                                        )
                                    }
                                )
                            }

                            // 一键登录（Hero CTA）
                            if (model.isSupportOneKeyLogin.value) {
                                // The one-key button is shown only while the model's support flag
                                // holds `true`. It is given the primary colour, so it stands out
                                // from the other options.
                                AGOneKeyLoginButton(
                                    text = stringResource(id = R.string.local_one_key_login_desc),
                                    iconRes = R.mipmap.phone_white,
                                    backgroundColor = MaterialTheme.colorScheme.primary,
                                    onClick = {
                                        if (isAgreed.value) {
                                            // When the terms are already accepted, one-key login
                                            // starts at once. Otherwise the shared `isAgreed`
                                            // state is passed to the bottom dialog, and the same
                                            // `loginByUVerify` call runs from the dialog's
                                            // callback.
                                            loginByUVerify(
                                                agThirtyViewModel = model,
                                                activity = activity,
                                                onLoginSuccess = onLoginSuccess
                                            )
                                        } else {
                                            AGBottomDialogUtils.showAgreeAndLogin(isAgreed) {
                                                loginByUVerify(
                                                    agThirtyViewModel = model,
                                                    activity = activity,
                                                    onLoginSuccess = onLoginSuccess
                                                )
                                            }
                                        }
                                    }
                                )
                            }

                            // 微信
                            if (supportsWechat) {
                                // The WeChat button appears only if `isSupportWechatLogin`
                                // returned true when the buttons were composed. It uses the same
                                // agreed-or-dialog pattern as one-key login.
                                AGOneKeyLoginButton(
                                    text = stringResource(id = R.string.wechat_one_key_login),
                                    iconRes = R.mipmap.wechat_white,
                                    backgroundColor = WECHAT_BG_COLOR,
                                    onClick = {
                                        if (isAgreed.value) {
                                            // `loginWechat` takes the activity and a success
                                            // callback, which only forwards to `onLoginSuccess`.
                                            AGLoginUtils.loginWechat(
                                                activity
                                            ) {
                                                onLoginSuccess()
                                            }
                                        } else {
                                            AGBottomDialogUtils.showAgreeAndLogin(isAgreed) {
                                                AGLoginUtils.loginWechat(
                                                    activity
                                                ) {
                                                    onLoginSuccess()
                                                }
                                            }
                                        }
                                    }
                                )
                            }

                            // 手机/邮箱
                            AGOneKeyLoginButton(
                                text = stringResource(id = R.string.phone_or_email_login),
                                iconRes = R.mipmap.phone_white,
                                backgroundColor = MaterialTheme.colorScheme.secondary,
                                onClick = {
                                    AGLoginUtils.login(activity, {
                                        // Phone/email login calls `AGLoginUtils.login` without
                                        // checking `isAgreed` and passes `false` as its third
                                        // argument. Success is reported through the lambda before
                                        // it.
                                        onLoginSuccess()
                                    }, false)
                                }
                            )

                            // 其它登录方式：分隔线、QQ、扫码
                            val supportsScan = remember { AGScanUtils.isCameraPermissionDeclared(activity) }
                            // The "other ways" divider and the small icon row are only drawn when
                            // QQ or scan login is available. If neither is, this whole block,
                            // including its spacers, is skipped.
                            if (supportsQq || supportsScan) {
                                Spacer(modifier = Modifier.height(6.dp))
                                // 分隔线
                                Row(
                                    modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    // The two hairlines on either side have equal weight, so they
                                    // split the leftover width evenly and keep the label centred.
                                    Box(Modifier.weight(1f).height(0.6.dp).background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)))
                                    Text(
                                        text = stringResource(id = R.string.other_login_ways),
                                        modifier = Modifier.padding(horizontal = 10.dp),
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                        fontSize = 12.sp
                                    )
                                    Box(Modifier.weight(1f).height(0.6.dp).background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.15f)))
                                }
                                Spacer(modifier = Modifier.height(4.dp))

                                // 次级图标行：QQ、扫码（小图标按钮）
                                Row(
                                    modifier = Modifier.fillMaxWidth(),
                                    horizontalArrangement = Arrangement.Center,
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    if (supportsQq) {
                                        // Circular 44 dp QQ button. A new listener is built on
                                        // each click, so every attempt gets its own callbacks,
                                        // which capture the current `model`, `activity` and
                                        // `onLoginSuccess`.
                                        androidx.compose.foundation.layout.Box(
                                            modifier = Modifier
                                                .size(44.dp)
                                                .shadow(2.dp, CircleShape)
                                                .background(Color(0xFF24A4F7), CircleShape)
                                                .clickable {
                                                    val qqListener = object : IUiListener {
                                                        override fun onCancel() {
                                                            LL.e(TAG, "onCancel")
                                                            // A cancelled QQ authorisation only logs and shows a
                                                            // toast. `onLoginSuccess` is not called.
                                                            Toaster.i(R.string.login_cancel_qq)
                                                        }
                                                        override fun onComplete(response: Any) {
                                                            // The listener casts the completion payload to
                                                            // `JSONObject`. A nonzero `ret` logs and returns
                                                            // early, so no server login happens and no success
                                                            // callback runs.
                                                            val jsonObject = response as JSONObject
                                                            val ret = jsonObject.getInt("ret")
                                                            if (ret != 0) {
                                                                LL.e(TAG, "login qq failed")
                                                                return
                                                            }
                                                            // 获取openId和accessToken
                                                            val openId = jsonObject.getString("openid")
                                                            // The `openid` and `access_token` fields read here
                                                            // become two of the arguments for the server login
                                                            // below.
                                                            val accessToken = jsonObject.getString("access_token")
                                                            val appId = AGLoginUtils.getQQAppId()
                                                            // The server login uses type `"qq"`, followed by
                                                            // null, the openId, the accessToken and the QQ app
                                                            // id, with null in the token slot that the one-key
                                                            // path fills. Only the model's success callback
                                                            // reaches `onLoginSuccess`.
                                                            model.loginOrGetInfo(
                                                                activity,
                                                                "qq",
                                                                "",
                                                                openId,
                                                                accessToken,
                                                                appId,
                                                                "",
                                                                {
                                                                    onLoginSuccess()
                                                                }
                                                            )
                                                        }
                                                        // `onError` logs and toasts the error detail. When
                                                        // the error is null, both use a null detail.
                                                        override fun onError(error: UiError?) {
                                                            LL.e(TAG, "onError " + error?.errorDetail)
                                                            Toaster.k(error?.errorDetail)
                                                        }
                                                        // SDK warnings are only logged, as warnings, and the
                                                        // login flow continues unchanged.
                                                        override fun onWarning(code: Int) {
                                                            LL.w(TAG, "onWarning" + code)
                                                        }
                                                    }
                                                    // The same agreement gate as the other third-party
                                                    // buttons: `loginQQ` runs immediately if the user
                                                    // has agreed, otherwise from the dialog's callback.
                                                    // The same listener is used in both cases.
                                                    if (isAgreed.value) {
                                                        QQLoginUtils.loginQQ(activity, qqListener)
                                                    } else {
                                                        AGBottomDialogUtils.showAgreeAndLogin(isAgreed) {
                                                            QQLoginUtils.loginQQ(activity, qqListener)
                                                        }
                                                    }
                                                },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Image(
                                                painter = painterResource(id = R.mipmap.qq_white),
                                                contentDescription = "QQ",
                                                modifier = Modifier.size(24.dp)
                                            )
                                        }
                                        // The 24 dp gap is added only when a scan button follows,
                                        // so a lone QQ icon stays centred.
                                        if (supportsScan) Spacer(Modifier.width(24.dp))
                                    }
                                    // The scan button is shown when the app declares the camera
                                    // permission, as checked by `isCameraPermissionDeclared` when
                                    // the buttons were composed.
                                    if (supportsScan) {
                                        Box(
                                            modifier = Modifier
                                                .size(44.dp)
                                                .shadow(2.dp, CircleShape)
                                                .background(Color(0xFF5E60CE), CircleShape)
                                                .clickable {
                                                    // `doLogin` is defined once, so the agreed branch
                                                    // and the dialog branch start exactly the same QR
                                                    // login. It shows the login QR code through
                                                    // `AGScanUtils` and forwards success to
                                                    // `onLoginSuccess`.
                                                    val doLogin = {
                                                        AGScanUtils.showLoginQRCode(
                                                            activity
                                                        ) { onLoginSuccess() }
                                                    }
                                                    if (isAgreed.value) doLogin() else AGBottomDialogUtils.showAgreeAndLogin(isAgreed) { doLogin() }
                                                },
                                            contentAlignment = Alignment.Center
                                        ) {
                                            Icon(
                                                painter = painterResource(id = R.drawable.ic_scan_white),
                                                contentDescription = "Scan",
                                                modifier = Modifier.size(22.dp),
                                                tint = Color.White
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // 底部：在同一列内更靠近底部
                    Spacer(modifier = Modifier.height(10.dp))
                    // The checkbox is the last child of the `SpaceBetween` column, so spare height
                    // places it near the bottom of the screen.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 4.dp, bottom = 12.dp),
                        contentAlignment = Alignment.Center
                    ) {
                        // Checking the box writes to the same `isAgreed` state that the click
                        // handlers read, so after one tick later logins skip the agreement dialog.
                        PrivacyPolicyCheckbox(isChecked = isAgreed)
                    }
                }
            }
        }
    }
}

/**
 * 使用 U-Verify 进行一键登录
 */
private fun loginByUVerify(
    agThirtyViewModel: AGThirtyViewModel,
    activity: AGBaseActivity,
    onLoginSuccess: () -> Unit
) {
    // The loading overlay is shown before the one-key flow starts. The matching `dismissLoading`
    // is in `loginWithUVerifyToken`'s success callback.
    activity.showLoading()
    // `showOneKeyLogin` delivers the token as `s` through its callback, and the server exchange
    // happens only at that point.
    agThirtyViewModel.showOneKeyLogin(activity) { s ->
        loginWithUVerifyToken(
            model = agThirtyViewModel,
            activity = activity,
            onLoginSuccess = onLoginSuccess,
            token = s
        )
    }
}

/**
 * Sends the token to `loginOrGetInfo` with type `"U-Verify"`, placing the token in the seventh
 * argument and null in the QQ fields. On success the loading overlay is dismissed before
 * `onLoginSuccess` runs, so it is gone before the caller acts on the login.
 */
private fun loginWithUVerifyToken(
    model: AGThirtyViewModel,
    activity: AGBaseActivity, onLoginSuccess: () -> Unit, token: String
) {
    model.loginOrGetInfo(
        activity, "U-Verify", "", "", "", "", token,
        {
            activity.dismissLoading()
            onLoginSuccess()
        }
    )
}

/**
 * Draws a 20dp close icon for the login screen, tinted with the Material 3 theme's onSurface
 * color.
 */
@Composable
fun loginCloseIconContent() {
    // With a null contentDescription, accessibility services treat the icon as decorative and do
    // not read it.
    Icon(
        imageVector = Icons.Filled.Close,
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = MaterialTheme.colorScheme.onSurface
    )
}
