/*
 * Builds the Compose withdrawal screen: a top bar with back and history buttons over a LazyColumn
 * that shows exactly one item, picked from the view model's state. Loading takes priority, then a
 * phone-login prompt, then either a form to bind a first payout account or the full withdrawal
 * form for an already bound account; anything else shows an empty placeholder. Only the first
 * entry of the check result's methods list is ever used. The showBindAlipay flag is remembered at
 * screen level and passed down, so the bound-account view can open the Alipay form and the bind
 * callback can close it again.
 */
package com.norbelia.total.activity.ui.screen

import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.norbelia.total.R
import com.norbelia.total.activity.base.AGBaseActivity
import com.norbelia.total.activity.integral.withdraw.BindingAlipayScreen
import com.norbelia.total.activity.integral.withdraw.BindingWithdrawCommon
import com.norbelia.total.activity.integral.withdraw.BindingWithdrawItems
import com.norbelia.total.activity.integral.withdraw.WithDrawApply
import com.norbelia.total.activity.integral.withdraw.WithDrawBindPhone
import com.norbelia.total.bean.AGV2UserInfo
import com.norbelia.total.bean.LoginFailedStatus
import com.norbelia.total.bean.WithDrawAccount
import com.norbelia.total.bean.WithDrawCheck
import com.norbelia.total.bean.WithDrawMethod
import com.norbelia.total.utils.AGLoginMigrationHelper
import com.norbelia.total.utils.AGPageUtils
import com.norbelia.total.utils.AGV2UserUtils
import com.norbelia.total.viewmodel.AGWithdrawViewModel
import kotlin.Triple

/**
 * 设置提现账户
 *
 * @param method 可以绑定的账户信息
 */
@Composable
private fun SetWithDrawAccount(
    method: WithDrawMethod,
    model: AGWithdrawViewModel,
    activity: AGBaseActivity
) {
    // Shown when no payout account exists yet: the login phone row gets false and a no-op
    // callback, so nothing on this screen reacts to that row.
    val s = stringResource(R.string.ui_phone)
    BindingWithdrawItems(
        s,
        AGV2UserUtils.loginPhone,
        false,
        {},
    )
    BindingWithdrawCommon(method)
    // Unlike the bound-account path, no callback is passed to bindAccount here, so this screen
    // does nothing itself once binding finishes.
    BindingAlipayScreen { name, account ->
        model.bindAccount(
            appCompatActivity = activity,
            account = account,
            name = name,
            withdrawMethodID = method.id,
        )
    }
}

/**
 * 提现详情
 *
 * @param method 可以绑定的账户信息
 * @param account 已经绑定的账户
 * @param activity [AGBaseActivity]
 */
@Composable
private fun WithDrawMain(
    method: WithDrawMethod,
    account: WithDrawAccount,
    activity: AGBaseActivity,
    showBindAlipay: MutableState<Boolean>,
    bindAlipay: (String, String) -> Unit,
    withDrawAmount: MutableState<Long>,
    withdraw: (Float) -> Unit,
) {
    // 显示绑定的手机号
    BindingWithdrawItems(
        stringResource(R.string.ui_phone),
        AGV2UserUtils.loginPhone,
        false,
        {},
    )

    // 显示绑定的提现账户
    BindingWithdrawCommon(method)

    // 显示绑定的钱包账户
    val alipayAccount = stringResource(R.string.alipay_account)
    // Puts the account on one line and the holder name in brackets below it, e.g. account "u@mail"
    // and name "user" give "u@mail\n(user)".
    val value = account.account + "\n(" + account.name + ")"
    // Each tap flips the shared flag, so a first tap opens the Alipay form and a second tap closes
    // it.
    BindingWithdrawItems(alipayAccount, value, onClick = {
        showBindAlipay.value = !showBindAlipay.value
    })

    // 显示 支付宝设置
    if (showBindAlipay.value) {
        // Rendered only while the flag is true; the bindAlipay lambda built in WithDrawScreen sets
        // the flag back to false from bindAccount's callback.
        BindingAlipayScreen { accName, realName ->
            bindAlipay(accName, realName)
        }
    }

    // 提现申请界面
    WithDrawApply(account, method, activity, withDrawAmount, withdraw)
}

/**
 * Reads withDrawCheck, the integral total and the loading state from the model on every
 * recomposition, so the shown branch changes as soon as those values change.
 */
@Composable
fun WithDrawScreen(
    activity: AGBaseActivity,
    model: AGWithdrawViewModel,
    unifyIn: (AGV2UserInfo) -> Unit,
    loginErrorCallback: (LoginFailedStatus) -> Unit
) {
    // 获取提现详情信息
    val withDrawCheck: WithDrawCheck? = model.withDrawCheck.value
    // 总共的积分
    val integralTotal = model.mIntegralTotal
    // 是否显示 支付宝绑定界面
    val showBindAlipay = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { WithdrawTitle() },
                navigationIcon = {
                    IconButton(onClick = { activity.finish() }) {
                        // Back closes the whole activity instead of popping an inner screen.
                        BackIcon()
                    }
                },
                actions = {
                    IconButton(onClick = { AGPageUtils.enterWithDrawHistory(activity) }) {
                        // Opens the withdrawal history page, the same page a successful withdrawal
                        // leads to.
                        HistoryIcon()
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                ),
            )
        },
        backgroundColor = MaterialTheme.colorScheme.background,
        content = { padding ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background)
                    .padding(padding),
                content = {
                    when {
                        // Checked first, so while a request is pending the login prompt and
                        // account views stay hidden even if their conditions already hold.
                        model.showLoading.value -> {
                            item { LoadingContent(this) }
                        }

                        // Reached only when not loading; the login helper receives the unifyIn and
                        // loginErrorCallback passed in by the caller.
                        model.checkNeedLogin() -> {
                            item {
                                // 绑定手机登录
                                WithDrawBindPhone {
                                    // Login runs only when the user taps the bind-phone prompt,
                                    // not when this branch is first shown.
                                    AGLoginMigrationHelper.login(
                                        activity = activity,
                                        onSuccess = unifyIn,
                                        onFailure = loginErrorCallback
                                    )
                                }
                            }
                        }

                        else -> {
                            when {
                                // Matches a loaded check with no bound account and at least one
                                // method, e.g. accounts null and methods of size 2 shows the
                                // binding form for methods[0] only.
                                withDrawCheck?.accounts == null && withDrawCheck != null && !withDrawCheck.methods.isNullOrEmpty() -> {
                                    item {
                                        // 设置提现账户
                                        SetWithDrawAccount(
                                            method = withDrawCheck.methods[0],
                                            model = model,
                                            activity = activity
                                        )
                                    }
                                }

                                // Matches once an account is bound; with accounts present but an
                                // empty methods list this fails and the empty placeholder is
                                // shown.
                                withDrawCheck?.accounts != null && withDrawCheck.methods.isNotEmpty() -> {
                                    item {
                                        val withDrawMethod = withDrawCheck.methods[0]
                                        // Renders the bound-account view only when the first
                                        // method is non-null; otherwise the item stays blank.
                                        withDrawMethod?.let {
                                            // 绑定提现详情
                                            WithDrawMain(
                                                method = withDrawMethod,
                                                account = withDrawCheck.accounts,
                                                activity = activity,
                                                showBindAlipay = showBindAlipay,
                                                bindAlipay = { name, account ->
                                                    model.bindAccount(
                                                        appCompatActivity = activity,
                                                        account = account,
                                                        name = name,
                                                        withdrawMethodID = withDrawMethod.id,
                                                        onSuccess = {
                                                            showBindAlipay.value = false
                                                        }
                                                    )
                                                },
                                                withDrawAmount = integralTotal,
                                                withdraw = { finalAmount ->
                                                    model.withdraw(
                                                        appCompatActivity = activity,
                                                        amount = finalAmount,
                                                        onSuccess = {
                                                            AGPageUtils.enterWithDrawHistory(activity)
                                                        },
                                                    )
                                                },
                                            )
                                        }
                                    }
                                }

                                else -> {
                                    // Also covers a null withDrawCheck, so before the first check
                                    // result arrives (and when not loading) the screen shows this
                                    // placeholder.
                                    item { EmptyContent(this) }
                                }
                            }
                        }
                    }
                })
        }
    )
}

/**
 * Convenience overload for callers that keep the launcher and both login callbacks together in a
 * Triple.
 */
@Composable
fun WithDrawScreen(
    activity: AGBaseActivity,
    model: AGWithdrawViewModel,
    triple: Triple<ActivityResultLauncher<Intent>, (AGV2UserInfo) -> Unit, (LoginFailedStatus) -> Unit>,
) {
    // Only the second and third members are forwarded; the ActivityResultLauncher in first place
    // is not used by this screen.
    WithDrawScreen(activity, model, triple.second, triple.third)
}
