/*
 * Shows a Compose screen where a user trades accumulated points for membership, either for this
 * app alone or for a wider omni scope, and starts the exchange through the view model. onCreate
 * builds the screen, and onResume asks the view model to refresh every time the activity returns.
 * The composable reads the view model's points, membership and price values, turns prices into
 * point costs and draws one option button per tier. A tap stores the tier in mLevel, then branches
 * on login state and balance. The later exchange calls read mLevel rather than the tapped option,
 * so it must be set first.
 */
package com.norbelia.total.activity.integral

import com.norbelia.total.activity.base.AGBaseActivity

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norbelia.total.R
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.ExchangeVip
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.dialog.AGDialogUtils
import com.norbelia.total.ui.COLOR_FF9D27
import com.norbelia.total.ui.COLOR_WHITE
import com.norbelia.total.ui.compose.components.AGThemeCompose
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.utils.click.FastClickUtils
import com.norbelia.total.viewmodel.AGExchangeVipModel
import com.hjq.toast.Toaster

import dagger.hilt.android.AndroidEntryPoint

import java.text.NumberFormat
import java.util.Locale

@AndroidEntryPoint(AGBaseActivity::class)
class ExchangeVipActivity : Hilt_ExchangeVipActivity() {


    /**
     * Holds the points total, membership status and price values the screen reads, and performs
     * refresh and integralExchangeVip.
     */
    val viewModel: AGExchangeVipModel by viewModels()

    /**
     * Tier level of the most recently tapped option: 1 to 4 for app scope, 11 to 14 for omni
     * scope. It starts at 1 and is overwritten on every tap, before any login or confirmation, so
     * deferred exchange calls send the tier the user chose.
     */
    var mLevel: Int = 1

    /**
     * Built once as a field so the confirm dialog can hand its onSuccess and onFailure to the
     * login helper; success goes to exchangeAfterLogin and failure to onLoginFailed.
     */
    private val loginCallback = AGLoginMigrationHelper.createLoginCallback(
        this,
        ::exchangeAfterLogin,
        ::onLoginFailed
    )

    /**
     * Runs after a login started from the confirm dialog succeeds, and submits the exchange with
     * the level stored in mLevel, so the user does not have to tap the option again.
     */
    private fun exchangeAfterLogin(loginUserInfo: AGV2UserInfo) {
        viewModel.integralExchangeVip(this, mLevel)
    }

    private fun onLoginFailed(status: LoginFailedStatus) {
        // Only informs the user; no exchange is sent, and mLevel keeps its value for the next
        // attempt.
        Toaster.i(R.string.login_cancel)
    }

    /**
     * 会员档位选择卡片
     */
    @Composable
    fun MembershipOptionCard(
        vip: ExchangeVip,
        onSelect: (ExchangeVip) -> Unit,
        userIntegral: Long
    ) {
        // Equal counts as enough: an option costing 3000 points is sufficient for a balance of
        // 3000.
        val isSufficient = vip.integral <= userIntegral
        // Formats the cost with the device locale's grouping, so 12000 shows as 12,000 in an
        // English locale; the formatter runs again only when the cost changes.
        val formattedIntegral = remember(vip.integral) {
            val nf = NumberFormat.getIntegerInstance(Locale.getDefault())
            nf.format(vip.integral)
        }

        // Orange with white text marks an affordable tier. Otherwise the theme's surface variant
        // colours grey it out, but the button stays enabled so a tap can explain the shortfall.
        val buttonColors = if (isSufficient) {
            ButtonDefaults.buttonColors(
                containerColor = COLOR_FF9D27,
                contentColor = COLOR_WHITE
            )
        } else {
            ButtonDefaults.buttonColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant,
                contentColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

        // The click passes this option back to onSelect, which holds the login, balance and
        // confirmation logic.
        Button(
            onClick = { onSelect(vip) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 6.dp),
            shape = RoundedCornerShape(10.dp),
            colors = buttonColors
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Single line that takes the free width and ends in an ellipsis, so a long tier
                // name cannot push the badge out of the row.
                Text(
                    text = "${stringResource(id = vip.text)} (${formattedIntegral}${stringResource(id = R.string.integral)})",
                    modifier = Modifier.weight(1f),
                    color = if (isSufficient) COLOR_WHITE else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // The badge appears only for tiers the balance cannot cover, separated from the
                // label by 8 dp.
                if (!isSufficient) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Surface(
                        shape = RoundedCornerShape(6.dp),
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f)
                    ) {
                        renderVipImage()
                    }
                }
            }
        }
    }

    /**
     * 积分兑换会员主屏
     */
    @Composable
    fun PointsRedemptionScreen() {
        val context = LocalContext.current
        val omniVipInfo = viewModel.mOmniVipInfo.value
        // Computed once and kept across recompositions; under the package name compared here, the
        // screen is locked to omni scope and the scope chips never appear.
        val isMarketApp = remember { context.packageName == "com.norbelia.market" }
        // Initial scope is omni under that package name, omni when the launching intent's
        // vip_scope extra equals omni, and app otherwise, including when the extra is missing.
        var exchangeScope by remember {
            mutableStateOf(
                if (isMarketApp) {
                    "omni"
                } else if (intent?.getStringExtra("vip_scope") == "omni") {
                    "omni"
                } else {
                    "app"
                }
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.background)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // 顶部工具栏
            TopAppBar(
                title = { renderExchangeMemberText() },
                navigationIcon = {
                    IconButton(onClick = { finish() }) {
                        renderExchangeVipBackIcon()
                    }
                },
                actions = {
                    IconButton(onClick = {
                        AGPageUtils.openVip(this@ExchangeVipActivity, exchangeScope)
                    }) {
                        // The button around this icon opens the purchase page for whichever scope
                        // is currently selected.
                        renderOpenVipIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.surface,
                    titleContentColor = MaterialTheme.colorScheme.onSurface
                )
            )

            Spacer(modifier = Modifier.height(32.dp))
            // 当前积分显示
            val integralTotal = viewModel.mIntegralTotal.value
            // Shows the raw balance directly after the label, without the grouping used on the
            // option buttons.
            Text(
                text = "${stringResource(id = R.string.integral_current)}$integralTotal",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )

            Spacer(modifier = Modifier.height(5.dp))

            val vipInfo = viewModel.mVipInfo.value
            val isOmniScope = exchangeScope == "omni"

            // The status line is skipped entirely while vip info is null.
            vipInfo?.let { info ->
                val statusText = if (isOmniScope) {
                    // Prefers a non-blank status_desc from the omni info and otherwise falls back
                    // to the vip info's own omni message, then places it into the expiry label
                    // format.
                    val expiry = omniVipInfo?.user_omni_vip?.status_desc
                        ?.takeIf { it.isNotBlank() }
                        ?: info.omniStatusMessage
                    stringResource(
                        id = R.string.ag_vip_omni_expiry_label,
                        expiry
                    )
                } else {
                    info.appVipStatusMessage
                }

                Text(
                    text = statusText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Null vip info counts as neither permanent nor a member, because of the == true
            // comparisons.
            val isPermanentMember = if (isOmniScope) {
                vipInfo?.isOmniPermanentVip() == true
            } else {
                vipInfo?.isAppOnlyPermanentVip() == true
            }
            val isVip = if (isOmniScope) {
                // In omni scope either source can confirm membership, so the omni info's status
                // still counts when the vip info says otherwise.
                vipInfo?.isOmniVip() == true || omniVipInfo?.user_omni_vip?.is_omni_vip == true
            } else {
                vipInfo?.isAppOnlyVip() == true
            }

            // The scope switch appears only outside that package name and when the omni info
            // reports enabled; otherwise the user stays on the initial scope.
            if (!isMarketApp && omniVipInfo?.enabled == true) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp)
                ) {
                    FilterChip(
                        selected = exchangeScope == "app",
                        onClick = { exchangeScope = "app" },
                        label = {
                            renderAppScopeText()
                        }
                    )
                    FilterChip(
                        selected = exchangeScope == "omni",
                        onClick = { exchangeScope = "omni" },
                        label = {
                            renderOmniScopeText()
                        }
                    )
                }
            }

            // A permanent member sees only a message and no options, and this check takes priority
            // over the ordinary member tip.
            if (isPermanentMember) {
                Text(
                    text = stringResource(
                        id = if (isOmniScope) R.string.ag_vip_omni_already_permanent else R.string.you_are_already_a_permanent_member
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, top = 20.dp),
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )
            } else {
                // Existing members who are not permanent see a tip above the options.
                if (isVip) {
                    Text(
                        text = stringResource(id = R.string.vip_exchange_tips),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 20.dp, top = 12.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Omni prices are used only when omni scope is selected and its info is loaded;
                // omni scope without loaded info falls back to the app tiers.
                val vipOptions = if (isOmniScope && omniVipInfo != null) {
                    // 套餐价格优先取 plans 中对应档位，缺省时回退到默认价格
                    val priceMap = omniVipInfo!!.plans.associate { it.level to it.price }
                    // Levels 11 to 14 are the month, quarter, year and permanent omni tiers. A
                    // matching plan price wins over the default field, and if plans repeat a
                    // level, associate keeps the last entry.
                    val monthPrice = priceMap[11] ?: omniVipInfo!!.month_price_1
                    val quarterPrice = priceMap[12] ?: omniVipInfo!!.month_price_3
                    val yearPrice = priceMap[13] ?: omniVipInfo!!.month_price_12
                    val permanentPrice = priceMap[14] ?: omniVipInfo!!.permanent_price
                    // Each price is multiplied by 1000 to give a point cost, so a price of 10
                    // becomes 10000 points; toLong drops any fraction.
                    mutableListOf(
                        ExchangeVip(R.string.ag_vip_omni_month, (monthPrice * 1000).toLong(), 11),
                        ExchangeVip(R.string.ag_vip_omni_quarter, (quarterPrice * 1000).toLong(), 12),
                        ExchangeVip(R.string.ag_vip_omni_year, (yearPrice * 1000).toLong(), 13)
                    ).apply {
                        // The permanent tier is added only when the omni info allows it and its
                        // price is positive, so a zero permanent price leaves three options.
                        if (omniVipInfo!!.show_permanent && permanentPrice > 0) {
                            add(ExchangeVip(R.string.ag_vip_omni_permanent, (permanentPrice * 1000).toLong(), 14))
                        }
                    }
                } else {
                    // App tiers use levels 1 to 4 with the same times-1000 conversion. Until the
                    // admin params arrive, the list is empty and no buttons are drawn.
                    viewModel.mAdminParams.value?.let { params ->
                        listOf(
                            ExchangeVip(
                                R.string.excange_1_membership,
                                (params.month_price_1 * 1000).toLong(),
                                1
                            ),
                            ExchangeVip(
                                R.string.excange_2_membership,
                                (params.month_price_3 * 1000).toLong(),
                                2
                            ),
                            ExchangeVip(
                                R.string.excange_3_membership,
                                (params.month_price_12 * 1000).toLong(),
                                3
                            ),
                            ExchangeVip(
                                R.string.excange_4_membership,
                                (params.permanent_price * 1000).toLong(),
                                4
                            )
                        )
                    } ?: emptyList()
                }

                vipOptions.forEach { vip ->
                    val userIntegral = viewModel.mIntegralTotal.value

                    // The handler is remembered per option, balance and context, so it is rebuilt
                    // whenever the balance changes and the comparison below never uses an old
                    // total.
                    val onClick = remember(vip, userIntegral, context) {
                        { _: ExchangeVip ->
                            mLevel = vip.level
                            val isUserLogin = AGV2UserUtils.isLogin()
                            // When the user is not logged in, login starts and only a refresh
                            // follows; the user has to tap the tier again to exchange.
                            if (!isUserLogin) {
                                AGLoginMigrationHelper.login(
                                    this@ExchangeVipActivity,
                                    { viewModel.refresh() }
                                )
                            } else if (vip.integral > userIntegral) {
                                // When the user is logged in but short of points, the shortfall
                                // dialog shows the required cost instead of asking for
                                // confirmation.
                                AGDialogUtils.showIntegralNotEnoughDialog(context, vip.integral)
                            } else {
                                // When there are enough points, the dialog asks for confirmation,
                                // naming the tier and its cost; the trailing lambda runs on
                                // confirm.
                                AGDialogUtils.showIntegralExchangeVip(
                                    context,
                                    vip.integral,
                                    context.resources.getString(vip.text)
                                ) {
                                    // Rejects a confirm that validClick reports as too quick and
                                    // shows a toast instead, so a double tap does not submit
                                    // twice.
                                    if (!FastClickUtils.validClick()) {
                                        Toaster.i(R.string.click_fast)
                                        return@showIntegralExchangeVip
                                    }

                                    // Login is checked again because the session may have ended
                                    // while the dialog was open. If so, login runs first, and
                                    // loginCallback then submits the exchange with mLevel.
                                    if (AGV2UserUtils.isLogin()) {
                                        viewModel.integralExchangeVip(this@ExchangeVipActivity, mLevel)
                                    } else {
                                        AGLoginMigrationHelper.login(
                                            this@ExchangeVipActivity,
                                            loginCallback::onSuccess,
                                            loginCallback::onFailure
                                        )
                                    }
                                }
                            }
                        }
                    }

                    MembershipOptionCard(
                        vip = vip,
                        onSelect = onClick,
                        userIntegral = userIntegral
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Wrapping in the app theme makes the MaterialTheme colours used above resolve to its
        // scheme.
        setContent {
            AGThemeCompose {
                PointsRedemptionScreen()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on each return to the foreground, so points and membership are current after
        // coming back from login or the purchase page.
        viewModel.refresh()
    }
}
